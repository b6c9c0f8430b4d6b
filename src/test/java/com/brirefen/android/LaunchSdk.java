package com.brirefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.daltato.indoorlocation.IndoorLocation;
import com.daltato.indoorlocation.IndoorLocationListener;
import com.daltato.indoorlocation.IndoorLocationManager;

import java.util.Map;

import local.Local;
import maps.MapServer;
import maps.Venue;
import messaging.MessagingServer;
import phone.Phone;
import phone.Walker;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's start (README, "Start"): mvn -B -q test -Dtest=LaunchSdk. Not in the test suite (its name
 * matches none of surefire's includes). Starts the local servers and a phone, and does a host app's
 * part with the SDK's client API: binds the indoor location service, downloads the venue's location
 * group from the map server and sets it, and prints the indoor locations and statuses it hears
 * while the phone's walker goes round the venue (beside where the walker really is); then unbinds.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchSdk {
    private static MapServer maps;

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;

    @AfterClass
    public static void stopServers() {
        Local.stop();
    }

    @Test
    public void s12_indoorLocationsWhileWalking() throws Exception {
        newPhone();
        IndoorLocationManager.Configuration config = new IndoorLocationManager.Configuration();
        config.enableAutoDownload = true;
        // Web location needs a logged-in client; no login here.
        config.enableWebLocation = false;
        boolean[] connected = new boolean[1];
        IndoorLocationManager manager = new IndoorLocationManager(app, config, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected[0] = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected[0] = false;
            }
        });
        say("Binds the indoor location service");
        manager.bind();
        phone.waitFor("the service connection", () -> connected[0]);
        say("Connected; asks for location updates and sets the group \"" + Venue.GROUP_ID + "\" (downloaded first)");
        String[] heard = new String[2];
        IndoorLocationManager.IndoorLocationStatus[] status = new IndoorLocationManager.IndoorLocationStatus[1];
        manager.requestLocationUpdates(new IndoorLocationListener() {
            @Override
            public void onIndoorLocationChanged(IndoorLocation location) {
                heard[0] = String.format("%s (%s) x %.1f y %.1f, accuracy %.1f m, on floor %.2f, %.6f %.6f",
                        location.getLocationId(), location.getLocationDescription(), location.getRelativeX(),
                        location.getRelativeY(), location.getAccuracy(), location.getOnFloorConfidence(),
                        location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(IndoorLocationManager.IndoorLocationStatus changed) {
                status[0] = changed;
                say("Status " + changed);
            }
        });
        say("The phone's carrier stands on the ground floor, then walks round the venue");
        Walker walker = new Walker(app);
        phone.walker = walker;
        manager.setLocationGroup(Venue.GROUP_ID);
        phone.waitFor("the download", () -> status[0] == IndoorLocationManager.IndoorLocationStatus.STARTED);
        say("The map server was asked for " + maps.requests().size() + " files");
        long next = 0;
        while (!walker.arrived()) {
            phone.step();
            if (System.currentTimeMillis() >= next && heard[0] != null && !heard[0].equals(heard[1])) {
                next = System.currentTimeMillis() + 2000;
                heard[1] = heard[0];
                double[] at = walker.position();
                say(String.format("Walker on %s at x %.1f y %.1f; heard %s", walker.floor().id, at[0], at[1], heard[0]));
            }
            Thread.sleep(20);
        }
        say("Unbinds");
        manager.unbind();
        phone.step();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        say("The service has stopped: sensor listeners left " + shadowOf(sensors).getListeners().size()
                + ", wifi receivers left " + shadowOf(app).getReceiversForIntent(
                        new android.content.Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size());
    }

    /** The map server runs; a phone (an unstarted messaging server as its carrier). */
    private void newPhone() throws Exception {
        if (maps == null) {
            maps = MapServer.start();
        }
        phone = new Phone(app, new MessagingServer("15550100", Map.of()), "15145550123", "302");
    }

    private static void say(String what) {
        System.out.println(what.isEmpty() ? "" : "LaunchSdk: " + what);
    }
}
