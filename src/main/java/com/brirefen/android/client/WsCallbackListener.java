/*
 * Callback that receives a raw HTTP response as a string.
 */
package com.brirefen.android.client;

public interface WsCallbackListener {

    public void onResult(String httpResponse);

}
