package com.brirefen.android.location;

import com.brirefen.android.model.EchoLocation;

/**
 * Told of every new own location by LocationServiceHelper, on the UI thread.
 */
public interface EchoLocationListener {
    void onLocationChanged(EchoLocation location);
}
