/*
 * A sensor that subscribes to a WifiScannerContinuous while it is started. It turns each non-empty
 * batch of access points into a WifiScanEvent, stamped with Clock.nowNanos, for its own observers.
 * onStart and onStop add and remove it as a scanner observer. The scanner begins scanning on its
 * first observer and stops on its last, so starting this sensor can start the radio scans. Its log
 * is a WifiScanLogger written under the given directory.
 */
package com.daltato.sensors.wifi;

import com.daltato.localizer.TimedEvent.WifiScanEvent;
import com.daltato.wifilog.WifiScanLogger;
import com.daltato.sensors.BaseSensor;
import com.daltato.sensors.SensorLog;
import com.daltato.util.AccessPoint;
import com.daltato.util.Clock;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiScanResultReceiver
        extends BaseSensor
        implements WifiScannerContinuous.ScanObserver
{
    private final WifiScannerContinuous scanner;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public WifiScanResultReceiver(WifiScannerContinuous scanner)
    {
        this.scanner = scanner;
    }

    @Override
    public void onScanResults(List<AccessPoint> results)
    {
        // The timestamp is taken on arrival, before filtering. Null and empty batches are only
        // logged, so observers never receive an event without access points.
        long now = Clock.nowNanos();
        if( results == null )
        {
            logger.debug( "null scan received at " + now );
        }
        else if( results.size() == 0 )
        {
            logger.debug( "empty scan received at " + now + ". Not " +
                    "sending it upstream." );
        }
        else
        {
            logger.debug( "new scan received by {} at {}, notifying observers",
                    this,
                    now );

            // The observer summary is logged before the event goes out, so it lists who is about
            // to receive this scan.
            logObserverSummary();
            notifyObservers( new WifiScanEvent( now, results ) );
        }
    }

    @Override
    protected void onStart()
    {
        scanner.addObserver( this );
    }

    @Override
    protected void onStop()
    {
        // The current stack trace is logged to show which caller stopped the sensor and so may
        // have stopped scanning altogether.
        logger.warn( "WifiScanResultReceiver removing observer {}, {}", this, Arrays.toString( Thread.currentThread().getStackTrace() ) );

        scanner.removeObserver( this );
    }

    @Override
    protected SensorLog createLog( File logDir )
    {
        return new WifiScanLogger( this, logDir );
    }
}
