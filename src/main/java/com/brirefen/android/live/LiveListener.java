package com.brirefen.android.live;

public interface LiveListener {

    /**
     * Called when service live echoes are updated.
     */
    void onLiveEchoesUpdated();
}
