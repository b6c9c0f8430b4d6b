/*
 * Callback for AppradioManager, passed the new connected state on every change.
 */
package com.brirefen.android.pioneer;

public interface AppradioListener {
    public void onAppradioConnectionStateChanged(boolean isConnected);
}
