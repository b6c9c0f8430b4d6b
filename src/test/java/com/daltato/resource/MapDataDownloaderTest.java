/*
 * Runs MapDataDownloader against a local map server that starts once for the class, with the store
 * rooted in the app's base storage folder. Each call to open builds a fresh ResourceStore, remote
 * downloader and disk-backed loader, so a later open reads only what an earlier one saved.
 * Downloads run asynchronously: Listener counts down a latch on completion or error and keeps the
 * error text. Tests compare the server's request log before and after each download to see what it
 * fetched. They cover a whole group, repeated downloads of an unchanged location, and ids the
 * server does not have.
 */
package com.daltato.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.geo.fixedpoint.ApRssiMap;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.settings.StoragePaths;
import com.daltato.util.AccessPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import local.Local;
import maps.MapServer;
import maps.Venue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Map data downloaded from the local map server into the store, as LocalizerService sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapDataDownloaderTest {
    /**
     * Static, so every test shares one server and its request log keeps growing across tests,
     * which is why requestsSince is needed.
     */
    private static MapServer server;
    /**
     * Set by the latest call to open, and used for direct reads of saved files.
     */
    private ResourceStore store;

    @BeforeClass public static void startServer() throws Exception { server = MapServer.start(); }
    @AfterClass public static void stopServer() { Local.stop(); }

    /** Listens to a download's files and waits for its end. */
    private static final class Listener implements ResourceStore.ProgressListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String error;

        @Override public void onProgress(ResourceStore.Progress progress) {}
        @Override public void onComplete(ResourceStore.Progress progress) { done.countDown(); }
        @Override public void onError(Exception e) {
            // String.valueOf turns a null exception into "null" instead of throwing, and counting
            // down here means a failed download does not wait out the timeout.
            error = String.valueOf(e);
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails the test if neither completion nor error arrives within 20 s.
            assertTrue("download ended", done.await(20, TimeUnit.SECONDS));
        }
    }

    /** A store and downloader over <external files>/base, built as LocalizerService.initDatabase builds them. */
    private MapDataDownloader open() {
        File dbDir = new StoragePaths(RuntimeEnvironment.getApplication()).baseDir();
        store = new ResourceStore(dbDir, null);
        ResourceStore.Downloader downloader = store.new RemoteDownloader("http://maps.example/static/v3/base.local/");
        return new MapDataDownloader(store, downloader, new ResourceLoader(new DiskResourceSource(dbDir)));
    }

    private List<String> requestsSince(int count) {
        List<String> requests = server.requests();
        // Copies the tail into a new list, so requests made later do not change the list that is
        // returned.
        return new ArrayList<>(requests.subList(count, requests.size()));
    }

    @Test
    public void groupIsDownloadedAndReadBack() throws Exception {
        Listener listener = new Listener();
        // Two listeners are passed, but only the second is awaited and checked.
        open().new GroupDownloader(Venue.GROUP_ID).download(new Listener(), listener);
        listener.await();
        assertNull(listener.error);

        MapDataDownloader maps = open(); // a new store reads what the first one saved
        List<LocationConfiguration> configs = maps.getLocationConfigsForGroup(Venue.GROUP_ID);
        assertEquals(2, configs.size());
        assertEquals(Venue.GROUND.name, maps.getLocationConfig(Venue.GROUND.id).description);
        PlanogramData floorplan = maps.getFloorplan(Venue.FIRST.id);
        assertEquals(Venue.WIDTH * 10, floorplan.image.width, 0);
        Bitmap image = BitmapFactory.decodeFile(store.floorplanImagePath(floorplan.image.id));
        assertEquals(floorplan.image.height, image.getHeight());
        Venue.AccessPoint ap = Venue.ACCESS_POINTS.get(3);
        // Loads the RSSI map of access point 3 from the store, using its formatted MAC.
        ApRssiMap map = store.loadWifiRssiMap(Venue.FIRST.id, AccessPoint.formatMacAddress(ap.mac()));
        int col = 7, row = 2;
        // The values are row-major: cell (7, 2) sits at index 2 * cols + 7, and the expected value
        // is the venue's RSSI at that cell's centre.
        assertEquals(Venue.rssi(ap, Venue.FIRST.id, col + 0.5, row + 0.5),
                map.rayleighModeDbm.get(row * map.coordinateFrame.cols + col), 1e-9);
        assertNotNull(maps.getOccupancy(Venue.GROUND.id));
    }

    /** Downloads a location and returns the paths that it asked the server for. */
    private List<String> download(MapDataDownloader maps, String locationId) throws Exception {
        // The request count is taken before the download, so the returned paths belong to this
        // download alone.
        int count = server.requests().size();
        Listener listener = new Listener();
        maps.downloadLocationAsync(locationId, new Listener(), listener);
        listener.await();
        assertNull(listener.error);
        return requestsSince(count);
    }

    @Test
    public void unchangedLocationFetchesOnlyItsVersionFile() throws Exception {
        MapDataDownloader maps = open();
        assertEquals(15, download(maps, Venue.GROUND.id).size()); // the version file and 14 files
        // The same downloader knows the remote version now: nothing is fetched.
        assertEquals(List.of(), download(maps, Venue.GROUND.id));
        // A new one (as a restarted service has) fetches the version file alone.
        assertEquals(List.of("location_version_data/" + Venue.GROUND.id + ".bin"), download(open(), Venue.GROUND.id));
    }

    @Test
    public void locationOrGroupTheServerDoesNotHaveEndsInTheListenersError() throws Exception {
        MapDataDownloader maps = open();
        Listener location = new Listener();
        maps.downloadLocationAsync("closed-wing", new Listener(), location);
        location.await();
        // The message doubles as the assertion text, so a failure shows the error that was
        // actually received.
        assertTrue(location.error, location.error.contains("404"));

        Listener group = new Listener();
        maps.new GroupDownloader("closed-campus").download(new Listener(), group);
        group.await();
        assertTrue(group.error, group.error.contains("404"));
    }
}
