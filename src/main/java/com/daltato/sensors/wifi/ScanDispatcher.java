/*
 * Performs one scan request on behalf of WifiScannerContinuous, using its package-visible fields:
 * it ticks the rate counter, asks WifiManager to start a scan and stamps lastScanStartMillis, the
 * time that the scanner's delay and watchdog checks measure from.
 */
package com.daltato.sensors.wifi;

class ScanDispatcher
        implements Runnable
{
    final WifiScannerContinuous scanner;

    ScanDispatcher( WifiScannerContinuous scanner )
    {
        this.scanner = scanner;
    }

    @Override
    public void run()
    {
        scanner.rateLimiter.tick();
        boolean scanStarted = scanner.wifiManager.startScan();
        // Stamped even when startScan fails, so a refused request still postpones the watchdog's
        // next forced scan.
        scanner.lastScanStartMillis = System.currentTimeMillis();
        if ( !scanStarted )
        {
            scanner.logger.warn( "could not start scan" );
        }
        else
        {
            scanner.logger.debug( "new scan dispatched" );
        }
    }
}
