/*
 * Registers itself with the given context for SCAN_RESULTS_AVAILABLE_ACTION broadcasts and
 * unregisters on request, while subclasses supply onReceive to handle each notice.
 */
package com.daltato.sensors.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Hears the phone's wifi scan results while registered.
 */
public abstract class WifiScanReceiver
        extends BroadcastReceiver
{
    private final Context context;

    public WifiScanReceiver( Context context )
    {
        this.context = context;
    }

    public void register()
    {
        context.registerReceiver( this,
                new IntentFilter( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ) );
    }

    public void unregister()
    {
        // Android throws IllegalArgumentException if this receiver was never registered or is
        // already unregistered.
        context.unregisterReceiver( this );
    }
}
