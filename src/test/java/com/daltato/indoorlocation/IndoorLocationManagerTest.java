/*
 * Tests IndoorLocationManager as an app uses it, with one map server shared by all tests in the
 * class. Setup builds a phone, binds the manager with auto-download on and web location off, waits
 * for the service connection, and then registers a listener that records each status and the last
 * location. One test sets the venue's group, waits for a location near the walker on the ground
 * floor, and checks that unbinding leaves no sensor listeners. The other asks for an unknown
 * location and expects loading followed by stopped.
 */
package com.daltato.indoorlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.daltato.indoorlocation.IndoorLocationManager.IndoorLocationStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import local.Local;
import maps.MapServer;
import maps.Venue;
import messaging.MessagingServer;
import phone.Phone;
import phone.Walker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client API as an app uses it: IndoorLocationManager binds the localizer service (created by
 * the phone), downloads from the local map server, and hears locations from the phone's walker.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorLocationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append to this list while the test polls it, so the list is one that can be read
     * during those appends.
     */
    private final List<IndoorLocationStatus> statuses = new CopyOnWriteArrayList<>();
    /** The last location heard: floor key, description, x, y (the listener's object is reused). */
    private volatile Object[] heard;
    private Phone phone;
    private IndoorLocationManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and stopped after all tests.
        MapServer.start();
    }

    @AfterClass
    public static void stopServer() {
        Local.stop();
    }

    @Before
    public void bind() {
        // Each test gets a fresh phone. Its messaging server is not started.
        phone = new Phone(app, new MessagingServer("15550100", Map.of()), "15145550123", "302");
        IndoorLocationManager.Configuration config = new IndoorLocationManager.Configuration();
        config.enableAutoDownload = true;
        config.enableWebLocation = false;
        // A one-element array lets the anonymous connection callback set the flag.
        boolean[] connected = new boolean[1];
        manager = new IndoorLocationManager(app, config, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected[0] = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        manager.bind();
        // Location updates are requested only after the service has connected.
        phone.waitFor("the service connection", () -> connected[0]);
        manager.requestLocationUpdates(new IndoorLocationListener() {
            @Override
            public void onIndoorLocationChanged(IndoorLocation location) {
                // Each callback builds a new array, so a poll always reads four values from the
                // same location.
                heard = new Object[] { location.getLocationId(), location.getLocationDescription(),
                        location.getRelativeX(), location.getRelativeY() };
            }

            @Override
            public void onStatusChanged(IndoorLocationStatus status) {
                statuses.add(status);
            }
        });
    }

    @Test
    public void theWalkersLocationReachesTheListenerAndUnbindStopsTheService() {
        // The walker is set before the group is chosen, so that its positions feed the localizer.
        phone.walker = new Walker(app);
        manager.setLocationGroup(Venue.GROUP_ID);
        phone.waitFor("the group's download", () -> statuses.contains(IndoorLocationStatus.STARTED));
        phone.waitFor("a location near the walker", () -> {
            Object[] at = heard;
            double[] truth = phone.walker.position();
            // A match must be on the ground floor and within 4 units of the walker's true
            // position. For example, offsets of 3 and 2 give 3.61, which passes.
            return at != null && Venue.GROUND.id.equals(at[0])
                    && Math.hypot((double) at[2] - truth[0], (double) at[3] - truth[1]) < 4;
        });
        // No other status may come before or between loading and started.
        assertEquals(List.of(IndoorLocationStatus.LOADING, IndoorLocationStatus.STARTED), statuses);
        assertEquals(Venue.GROUND.name, heard[1]);

        manager.unbind();
        phone.step();
        // After unbinding, the sensor manager holds no listeners.
        assertEquals(List.of(), shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners());
    }

    @Test
    public void aLocationTheServerLacksEndsStopped() {
        manager.setLocation("no-such-location");
        // Waits for exactly two statuses, the start and the end of the failed download.
        phone.waitFor("the download's end", () -> statuses.size() == 2);
        assertEquals(List.of(IndoorLocationStatus.LOADING, IndoorLocationStatus.STOPPED), statuses);
    }
}
