/*
 * Runs the Positioning client in Robolectric against a local positioning server, with wifi scans
 * and location fixes injected through the shadow wifi and location managers. Results come back as
 * broadcasts on the client's positioning intent. A receiver registered in create collects them
 * into completed; completion waits for the first broadcast of a given type and removes it, while
 * await keeps the main looper running. commit seeds places on the server by committing scan rounds
 * and waiting until the server counts them; each test uses its own list names. The server starts
 * once for the class, and each test's client is finished after the test.
 */
package com.nornedex.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nornedex.positioning.data.NornedexLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import local.Local;
import positioning.PositioningServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A caller of Positioning, against the local positioning server; each test has its own list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until EchoApp compiles
public class PositioningTest {
    /**
     * Shared by all tests; scanCount reports how many scans it received for a list and place.
     */
    private static PositioningServer server;
    private Application app;
    private Positioning positioning;
    /**
     * Completion broadcasts in arrival order; only completion removes entries from it.
     */
    private final List<Intent> completed = new ArrayList<>();

    @BeforeClass public static void startServer() throws Exception { server = PositioningServer.start(); }
    @AfterClass public static void stopServer() { Local.stop(); }

    @Before
    public void create() {
        app = RuntimeEnvironment.getApplication();
        // The network provider is switched on for the client; fix still injects its locations on
        // the GPS provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        positioning = new Positioning(app, "key");
        // Collects every broadcast on the client's intent action; completion later picks out
        // entries by type.
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { completed.add(intent); }
        }, new IntentFilter(positioning.getPositioningIntentString()));
    }

    /**
     * Runs after every test, pass or fail.
     */
    @After public void finish() { positioning.finish(); }

    @Test
    public void verifyScoresThePlaceTheScansMatch() {
        // Two places in list P1, at latitudes 60.17 and 60.18, whose access points (a, b, c and x,
        // y, z) share nothing.
        commit("P1", "cafe", "Cafe", 60.17, "abc", 1);
        commit("P1", "shop", "Shop", 60.18, "xyz", 1);
        wifi("abc");
        // The scans match cafe exactly, so with no fix yet the score is 100.
        positioning.verifyLocation("cafe", "Cafe", false, Positioning.NORMAL_VERIFICATION_OUTPUT, "P1"); // no fix yet
        completion(Positioning.NORMAL_VERIFICATION);
        assertEquals(100, positioning.getVerificationResults().getAccuracy(), 0);

        // With a fix at the cafe's latitude, checking shop, whose access points differ, scores 0;
        // the two places are 0.01 degree of latitude apart at the same longitude.
        fix(60.17, 10);
        positioning.verifyLocation("shop", "Shop", false, Positioning.NORMAL_VERIFICATION_OUTPUT, "P1");
        completion(Positioning.NORMAL_VERIFICATION);
        assertEquals(0, positioning.getVerificationResults().getAccuracy(), 0);
        assertEquals(1112, positioning.getVerificationResults().getGPSDistance(), 0); // 0.01 degrees of latitude
    }

    @Test
    public void recommendationsRankThePlacesByTheScans() {
        // Cafe has access points a, b, c and shop has a, b, d; a scan of a, b, c matches cafe
        // fully and shop only in part, so cafe ranks first with 100.
        commit("P2", "cafe", "Cafe", 60.17, "abc", 1);
        commit("P2", "shop", "Shop", 60.17, "abd", 1);
        wifi("abc");
        positioning.fetchRecommendations(new String[] {"P2"});
        completion(Positioning.NORMAL_RECOMMENDATION);
        assertEquals("Cafe", positioning.getRecommendations().get(0).getLocationName());
        assertEquals(100, positioning.getRecommendations().get(0).getScore(), 0);
        assertEquals("Shop", positioning.getRecommendations().get(1).getLocationName());
    }

    @Test
    public void commitSendsEveryScanRound() throws InterruptedException {
        commit("P3", "cafe", "Cafe", 60.17, "abc", 3);
        // A pause after commit has already waited, so any extra scans would reach the server and
        // fail the exact count below.
        Thread.sleep(300);
        assertEquals(3 * Scanner.SCANS_PER_ROUND, server.scanCount("P3", "cafe"));
        // no rounds asked for: the first round is sent
        positioning.commitData("shop", "Shop", 60.17, 24.94, 10, true, 0, "P3");
        completion(Positioning.COMMIT);
        await(() -> server.scanCount("P3", "shop") == Scanner.SCANS_PER_ROUND);
        assertEquals(Scanner.SCANS_PER_ROUND, server.scanCount("P3", "shop"));
    }

    @Test
    public void locationListIsFilteredBySearch() {
        commit("P4", "cafe", "Cafe Aurora", 60.17, "abc", 1);
        commit("P4", "shop", "Book Shop", 60.17, "xyz", 1);
        // Without search text both P4 places come back; with "cafe" only Cafe Aurora does.
        positioning.fetchLocationList("P4");
        completion(Positioning.LOCATION_LIST_RESPONSE);
        assertEquals(2, positioning.getLocationList().size());
        positioning.fetchLocationList("P4", "cafe");
        completion(Positioning.LOCATION_LIST_RESPONSE);
        List<NornedexLocation> found = positioning.getLocationList();
        assertEquals(1, found.size());
        assertEquals("Cafe Aurora", found.get(0).getName());
        // a list with no places, with and without the filter
        positioning.fetchLocationList("P5");
        completion(Positioning.LOCATION_LIST_RESPONSE);
        assertEquals(0, positioning.getLocationList().size());
        positioning.fetchLocationList("P5", "cafe");
        completion(Positioning.LOCATION_LIST_RESPONSE);
        assertEquals(0, positioning.getLocationList().size());
    }

    @Test
    public void gpsUpdatesReachTheCaller() {
        // A fix alone, with no request, produces a GPS position broadcast carrying the latitude,
        // and the client keeps the fix for getCoordinates and getGPSAccuracy.
        fix(60.17, 25);
        Intent update = completion(Positioning.GPS_POSITION_RESPONSE);
        assertEquals(60.17, update.getDoubleExtra(Positioning.GPS_LATITUDE, 0), 0);
        assertEquals(60.17, positioning.getCoordinates()[0], 0);
        assertEquals(25, positioning.getGPSAccuracy(), 0);
    }

    @Test
    public void serverErrorEndsTheVerification() {
        // Nothing called nowhere is committed to list E; the broadcast must carry the error flag,
        // the message "Unknown location" and error code 1.
        wifi("abc");
        positioning.verifyLocation("nowhere", "Nowhere", false, Positioning.NORMAL_VERIFICATION_OUTPUT, "E");
        Intent done = completion(Positioning.NORMAL_VERIFICATION);
        assertTrue(done.getBooleanExtra(Positioning.POSITIONING_HAS_ERROR, false));
        assertEquals("Unknown location", done.getStringExtra(Positioning.POSITIONING_ERROR_MESSAGE));
        assertEquals(1, positioning.getVerificationResults().getError().getErrorCode());
    }

    /** Commits `rounds` scan rounds of wifi `aps` for a place at (lat, 24.94), and waits till the server has them. */
    private void commit(String list, String id, String name, double lat, String aps, int rounds) {
        // The shadow scan results are set before commitData so the committed rounds carry these
        // access points.
        wifi(aps);
        positioning.commitData(id, name, lat, 24.94, 10, true, rounds, list);
        // One COMMIT broadcast is awaited per round; with 0 rounds none is awaited, and the
        // scan-count wait that follows is met at once.
        for (int i = 0; i < rounds; i++) completion(Positioning.COMMIT); // one a round
        // Uses >=, so a count that has already passed the target still ends the wait.
        await(() -> server.scanCount(list, id) >= rounds * Scanner.SCANS_PER_ROUND);
    }

    /** One access point for each letter of `aps`. */
    private void wifi(String aps) {
        List<ScanResult> results = new ArrayList<>();
        for (char ap : aps.toCharArray()) {
            ScanResult result = new ScanResult();
            // BSSIDs differ only in their last character, the letter; "abc" gives three access
            // points, each at -60 dBm.
            result.BSSID = "00:00:00:00:00:0" + ap;
            result.SSID = "ap " + ap;
            result.level = -60;
            results.add(result);
        }
        // Replaces the list the shadow wifi manager returns, so each call overrides the scans set
        // before it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    private void fix(double lat, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER); // the one Locator picks here
        location.setLatitude(lat);
        location.setLongitude(24.94);
        location.setAccuracy(accuracy);
        // The shadow location manager hands the simulated fix to the location listeners.
        shadowOf(locationManager()).simulateLocation(location);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The first completion broadcast of this type, taken off the list. */
    private Intent completion(int type) {
        // A broadcast without the type extra reads as -1 and is skipped unless -1 itself is asked
        // for.
        Predicate<Intent> ofType = intent -> intent.getIntExtra(Positioning.POSITIONING_INTENT_TYPE, -1) == type;
        await(() -> completed.stream().anyMatch(ofType));
        // Takes the earliest broadcast of that type; any others stay on the list for later calls.
        Intent intent = completed.stream().filter(ofType).findFirst().get();
        // Removing it lets a second call for the same type wait for the next broadcast, as commit
        // does once per round.
        completed.remove(intent);
        return intent;
    }

    /** Runs the main looper while the client's threads talk to the server, for at most 10 s. */
    private static void await(BooleanSupplier done) {
        // Up to 500 passes of looper idling plus a 20 ms sleep, about 10 s in all. Idling runs
        // pending main-thread work, which includes delivering the broadcasts the receiver adds to
        // completed.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Checked once more after the loop, so a timeout fails as an assertion instead of going on
        // unnoticed.
        assertTrue(done.getAsBoolean());
    }
}
