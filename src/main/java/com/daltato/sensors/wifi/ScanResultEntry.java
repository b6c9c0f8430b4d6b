/*
 * Adapts Android ScanResult objects to the app's AccessPoint type by passing BSSID, signal level,
 * SSID and frequency to the AccessPoint constructor in that order. The static factory converts a
 * whole result collection and maps null input to an empty immutable list.
 */
package com.daltato.sensors.wifi;

import android.net.wifi.ScanResult;

import com.daltato.util.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanResultEntry extends AccessPoint
{
    public static List<AccessPoint> fromScanResults(Iterable<ScanResult> raw)
    {
        if ( raw == null )
        {
            return Collections.emptyList();
        }

        // A fresh mutable list is returned for non-null input, in the iteration order of the raw
        // results.
        List<AccessPoint> results = new ArrayList<AccessPoint>();

        for( ScanResult s : raw )
        {
            results.add( new ScanResultEntry( s ) );
        }

        return results;
    }

    public ScanResultEntry( ScanResult scan )
    {
        super( scan.BSSID,
               scan.level,
               scan.SSID,
               scan.frequency );
    }

}
