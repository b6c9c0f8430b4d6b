package com.brirefen.android.location;

import com.brirefen.android.model.EchoLocation;

/**
 * Work that waits for the first own location (LocationServiceHelper.runOnFirstFix).
 */
public interface LocationRunnable {
    void run(EchoLocation location);
}
