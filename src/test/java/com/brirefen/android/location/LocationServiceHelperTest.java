package com.brirefen.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brirefen.android.EchoApp;

import java.util.ArrayList;
import java.util.List;

import local.Local;
import maps.Venue;
import positioning.PositioningServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own location's venue: the positioning server's recommendation for the wifi heard at a fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceHelperTest {
    @BeforeClass public static void startServer() throws Exception { PositioningServer.start(); }
    @AfterClass public static void stopServer() { Local.stop(); }

    @Test
    public void bestAddressIsAFreshRecommendation() throws InterruptedException {
        // A helper of this test's app (the app's own is a process-wide singleton that other tests' screens may hold).
        LocationServiceHelper helper = new LocationServiceHelper();
        EchoLocationListener listener = location -> { };
        int receivers = shadowOf(EchoApp.getInstance()).getRegisteredReceivers().size();
        helper.registerListener(listener);
        helper.registerListener(listener); // again, as a screen does when it resumes
        assertEquals("", helper.getBestAddress()); // no location, no recommendation

        // The phone stands in the venue's ground floor, hearing its access points.
        List<ScanResult> scan = new ArrayList<>();
        for (Venue.AccessPoint ap : Venue.ACCESS_POINTS) {
            ScanResult result = new ScanResult();
            result.BSSID = ap.bssid;
            result.SSID = ap.ssid;
            result.level = (int) Venue.rssi(ap, Venue.GROUND.id, 4, 5);
            scan.add(result);
        }
        shadowOf((WifiManager) EchoApp.getInstance().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
        double[] at = Venue.GROUND.latLon(4, 5);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        helper.onLocationChanged(fix);
        assertEquals("", helper.getBestAddress()); // no recommendation yet
        for (int i = 0; i < 500 && helper.getBestAddress().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(Venue.GROUND.name, helper.getBestAddress());
        assertTrue(helper.getLocation().getRecommendation().getScore() > 50);

        Thread.sleep(10_500); // a recommendation holds for 10 s (of the phone's clock)
        assertEquals("", helper.getBestAddress()); // expired
        helper.unregisterListener(listener);
        assertEquals(receivers, shadowOf(EchoApp.getInstance()).getRegisteredReceivers().size());
    }
}
