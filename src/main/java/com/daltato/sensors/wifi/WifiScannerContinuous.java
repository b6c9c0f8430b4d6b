/*
 * Drives repeated Wi-Fi scans and fans each result batch out to registered ScanObservers. Scanning
 * runs only while at least one observer is registered: the first addObserver registers a broadcast
 * receiver, fires a ScanDispatcher and arms a watchdog, and removing the last observer cancels
 * both tasks and unregisters. Each received results broadcast calls dispatchScanResults, then
 * starts the next scan at once in continuous mode, or posts it on the Handler once scanDelayMillis
 * has passed since the last scan start. When BuildFlags.loggingEnabled is set, a native library
 * supplies extra MAC/RSSI pairs that are appended to each batch.
 */
package com.daltato.sensors.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.daltato.settings.BuildFlags;
import com.daltato.stats2.MetricRegistry;
import com.daltato.stats2.MetricRegistry.Metric;
import com.daltato.stats2.MetricRegistry.MetricKey;
import com.daltato.util.AccessPoint;
import com.daltato.util.FrameRateCounter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiScannerContinuous
{
    final Logger logger = LoggerFactory.getLogger(getClass());

    private native boolean fetchLastScanResults( final long nativeScanner );

    private native long init();

    @SuppressWarnings( { "UnusedDeclaration" } )
    public static interface ScanObserver
    {
        public void onScanResults( List<AccessPoint> results );
    }
    
    private native String[] getLastScanMacs( long nativeHandle );

    private native double[] getLastScanRssis( long nativeHandle );
    
    final WifiManager wifiManager;
    private final WifiScanReceiver scanReceiver;
    private final Handler handler;

    /**
     * The rate value handed to the FrameRateCounter along with its label and metric key.
     * ScanDispatcher ticks the counter once per scan request.
     */
    private final int scanRate = 5;
    final FrameRateCounter rateLimiter = new FrameRateCounter("Wifi scan rate (scans/second): ",
                                                              scanRate,
                                                              MetricKey.WIFI_SCAN_RATE);

    public WifiScannerContinuous( Context context )
    {
        this( context,  (WifiManager)context.getSystemService(Context.WIFI_SERVICE) );
    }

    /**
     * Guards startScanning and stopScanning against a repeated start or stop, and backs isStopped.
     */
    boolean scanning = false;
    private final Runnable scanTask = new ScanDispatcher( this );
    long lastScanStartMillis;

    /**
     * -1 selects continuous mode, in which the next scan starts as soon as results arrive. Any
     * other value, set through setScanDelay, is the minimum gap in milliseconds between scan
     * starts.
     */
    private long scanDelayMillis = -1;
    /**
     * Copy-on-write lets dispatchScanResults iterate a snapshot while addObserver and
     * removeObserver change the list.
     */
    private final CopyOnWriteArrayList<ScanObserver> observers =
            new CopyOnWriteArrayList<ScanObserver>();

    private int lastScanResultCount;
    private int lastNativeScanCount;
    private int lastUniqueMacCount;

    private final long nativeHandle;

    /**
     * The native library is loaded only when logging is on. If linking fails, the flag is cleared
     * for the whole process, so constructors skip init() and dispatchScanResults skips every
     * native call.
     */
    static
    {
        if( BuildFlags.loggingEnabled )
        {
            try {
                System.loadLibrary("daltato");
            } catch (UnsatisfiedLinkError e)
            {
                Log.e(WifiScannerContinuous.class.getSimpleName(),
                        "Not doing native scans, couldn't link with the native lib.");
                BuildFlags.loggingEnabled = false;
            }
        }
    }

    public WifiScannerContinuous( final Context context,
                                  WifiManager wifiManager )
    {
        if( BuildFlags.loggingEnabled )
        {
            // The handle from native init is passed back to every native call. It is 0 when the
            // native side is not in use.
            nativeHandle = init();
        }
        else
        {
            nativeHandle = 0;
        }

        this.wifiManager = wifiManager;

        scanReceiver = new WifiScanReceiver( context )
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                dispatchScanResults();
                if ( scanDelayMillis == -1 )
                {
                    logger.debug( "WifiScannerContinuous next CONTINUOUS" );
                    // this is a continuous scanning scenario
                    scanTask.run();
                }
                else
                {
                    // For example, with a delay of 2000 ms and a scan started 1500 ms ago,
                    // scanTask is posted to run 500 ms later. If the scan started 2500 ms ago, the
                    // next scan starts now.
                    long timeSinceLastScan = System.currentTimeMillis()
                            - lastScanStartMillis;

                    if ( timeSinceLastScan > scanDelayMillis )
                    {
                        logger.debug(
                                "WifiScannerContinuous after {} > {}",
                                timeSinceLastScan,
                                scanDelayMillis );
                        scanTask.run();
                    }
                    else
                    {
                        logger.debug( "WifiScannerContinuous not yet,"
                                              + " waiting for {} > {}",
                                      timeSinceLastScan,
                                      scanDelayMillis );
                        long timeUntilNextScan = scanDelayMillis
                                - timeSinceLastScan;
                        handler
                                .postDelayed( scanTask, timeUntilNextScan );

                    }
                }
            }
        };

        // VISIBLE_APS reports how many framework results the latest dispatch held, native entries
        // excluded. The latest and previous values read the same field.
        MetricRegistry.register( MetricKey.VISIBLE_APS, new Metric()
        {
            @Override
            public long latestValueLong()
            {
                return lastScanResultCount;
            }

            public boolean isContinuous()
            {
                return true;
            }

            @Override
            public long previousValueLong()
            {
                return lastScanResultCount;
            }
        } );

        // new Handler() binds to the constructing thread's Looper, so scanTask and the watchdog
        // run there. The constructor therefore needs a thread that has a Looper.
        handler = new Handler();
        watchdogTask = new Runnable()
        {
            @Override
            public void run()
            {
                // The interval is three times the scan delay, or 3000 ms in continuous mode; a
                // delay of 2000 ms gives 6000 ms. If no scan has started within that window, a
                // results broadcast is assumed lost and a scan is forced. The task reposts itself
                // after every run.
                long watchdogInterval =
                        (scanDelayMillis == -1 ? 1000 :  scanDelayMillis) * 3;
                long timeSinceLastScanStarted =
                        System.currentTimeMillis() - lastScanStartMillis;
                if( timeSinceLastScanStarted > watchdogInterval )
                {
                    scanTask.run();
                    logger.warn( "A scan appears to be lost. Restarting.");
                }
                handler.postDelayed( this, watchdogInterval );
            }
        };
    }

    private final Runnable watchdogTask;

    private void dispatchScanResults()
    {
        
        // Framework results are copied into an ArrayList because fromScanResults may return an
        // immutable empty list, and native entries are appended below.
        List<AccessPoint> scanList = new ArrayList<AccessPoint>( ScanResultEntry.fromScanResults( wifiManager.getScanResults() ) );
        lastScanResultCount = scanList.size();

        if( BuildFlags.loggingEnabled )
        {
            if( fetchLastScanResults( nativeHandle ))
            {
                String[] nativeMacs = getLastScanMacs( nativeHandle );
                double[] nativeRssis = getLastScanRssis( nativeHandle );
                // The counts are kept per dispatch. -1 in both marks a failed native fetch.
                lastNativeScanCount = nativeMacs.length;

                HashSet<String> uniqueMacs = Sets.newHashSet();

                // Native entries are appended only when the two arrays pair one-to-one. On a
                // mismatch the batch holds only framework results and the unique count becomes 0.
                if ( nativeMacs.length == nativeRssis.length )
                {
                    for ( int i = 0; i < nativeMacs.length; ++i )
                    {
                        // A native entry uses its MAC as both BSSID and SSID, and frequency 0.
                        AccessPoint newEntry = new AccessPoint( nativeMacs[i],
                                                                nativeRssis[i],
                                                                nativeMacs[i],
                                                                0 );
                        scanList.add( newEntry );
                        uniqueMacs.add( nativeMacs[i] );
                    }
                }
                else
                {
                    logger.error( "Different number of rssis & macs" );
                }

                lastUniqueMacCount = uniqueMacs.size();
            }
            else
            {
                lastNativeScanCount = -1;
                lastUniqueMacCount = -1;
                logger.warn( "Failed to pull native scan info" );
            }
        }

        logger.debug( "This scan notifies the following observers {}",
                      Joiner.on( ":" ).join( observers ) );

        // Every observer receives the same list instance, so a change made by one observer is seen
        // by the observers after it.
        for ( ScanObserver observer : observers )
        {
            observer.onScanResults( scanList );
        }
    }

    /**
     * Synchronized with removeObserver, so the size check and the start or stop happen as one
     * step. Adding the same observer twice stores it twice.
     */
    public synchronized void addObserver( ScanObserver observer )
    {
        observers.add( observer );
        if ( observers.size() == 1 )
        {
            startScanning();
        }
    }

    public synchronized void removeObserver( ScanObserver observer )
    {
        logger.warn( "WifiScannerContinuous removing observer {}, {}", observer, Arrays.toString( Thread.currentThread().getStackTrace() ) );

        observers.remove( observer );
        // remove drops one occurrence only, and scanning stops only when no observers are left.
        if ( observers.isEmpty() )
        {
            stopScanning();
        }
    }

    private void startScanning()
    {
        if ( scanning )
        {
            logger.warn( "scanner is already registered, ignoring" );
        }
        else
        {
            scanning = true;
            // The receiver is registered before the first scan is fired, so that scan's results
            // broadcast is caught. The watchdog's first run waits scanDelayMillis.
            wifiManager.setWifiEnabled( true );
            scanReceiver.register();
            scanTask.run();
            handler.postDelayed( watchdogTask, scanDelayMillis );
        }
    }

    public void setScanDelay( long scanDelayMillis )
    {
        // The new delay is read at the next broadcast or watchdog run, with no restart needed.
        this.scanDelayMillis = scanDelayMillis;
    }

    private void stopScanning()
    {
        if ( !scanning )
        {
            logger.warn( "scanner is already stopped, ignoring" );
        }
        else
        {
            scanning = false;

            // Pending delayed scans and the watchdog are cancelled before unregistering. A scan
            // already in flight may still finish, but its broadcast no longer reaches this
            // receiver.
            handler.removeCallbacks( watchdogTask );
            handler.removeCallbacks( scanTask );

            scanReceiver.unregister();
        }
    }

    // Returns true while no scan cycle is registered.
    public boolean isStopped()
    {
        return !scanning;
    }
}
