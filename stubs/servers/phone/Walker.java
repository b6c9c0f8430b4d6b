// Stand-in for the phone's radio and motion sensors: the person who carries the phone walks a route
// through the venue (maps.Venue), in real time from the moment the walker is made. The phone's
// accelerometer and magnetometer (added to Robolectric's SensorManager) report 20 readings a
// second, held flat, top pointing the way the walker goes: gravity, with a bounce at two steps a
// second while walking, and the earth's field turned by the heading (north is +y). The wifi radio
// (Radio, a shadow of WifiManager registered in src/test/resources/robolectric.properties) takes
// the app's startScan and finishes the scan at the first step a second or more after the last scan
// ended (or after the walker was made): each of the venue's access points at its own frequency
// and at the level Venue.rssi gives for where the walker is (with 2 dB of noise), as the
// WifiManager's scan results, then the SCAN_RESULTS_AVAILABLE broadcast; once the walker has left
// the venue (leave()), scans that hear none. Phone.step() steps it.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import maps.Venue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiManager;

public class Walker {
    /**
     * The radio: with a walker, a scan started is under way until the walker finishes it; without
     * one, Robolectric's (which ends at once, with the results set).
     */
    @Implements(WifiManager.class)
    public static class Radio extends ShadowWifiManager {
        private boolean walking, scanning;

        @Implementation
        @Override
        protected boolean startScan() {
            if (!walking) return super.startScan();
            scanning = true;
            return true;
        }
    }

    private static final double SPEED = 1.0;
    private static final long SENSOR_NANOS = 50_000_000L, SCAN_NANOS = 1_000_000_000L;

    /** A point of the route: the floor, where, and how many seconds the walker stands there. */
    private static final class Stop {
        final Venue.Floor floor;
        final double x, y, stand;

        Stop(Venue.Floor floor, double x, double y, double stand) {
            this.floor = floor;
            this.x = x;
            this.y = y;
            this.stand = stand;
        }
    }

    /** Along the ground floor into the meeting room and out to the stairs, then round the first floor. */
    private static final Stop[] ROUTE = {
        new Stop(Venue.GROUND, 4, 5, 8),
        new Stop(Venue.GROUND, 15.5, 5, 0),
        new Stop(Venue.GROUND, 15.5, 9.5, 3),
        new Stop(Venue.GROUND, 15.5, 5, 0),
        new Stop(Venue.GROUND, 8, 5, 0),
        new Stop(Venue.FIRST, 8, 5, 4),
        new Stop(Venue.FIRST, 8, 9, 0),
        new Stop(Venue.FIRST, 4, 9, 4),
    };

    private final Application app;
    private final SensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final Random noise = new Random(7);
    private final long startNanos = System.nanoTime();
    private long sensedNanos, scannedNanos;
    private double heading = 0;
    private boolean left;

    public Walker(Application app) {
        this.app = app;
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        ((Radio) Shadow.extract(app.getSystemService(Context.WIFI_SERVICE))).walking = true;
    }

    /**
     * Where the walker is after the given seconds: the floor, x, y, the heading (NaN while standing)
     * and whether the route is done.
     */
    private static Object[] at(double seconds) {
        for (int i = 0; ; i++) {
            Stop stop = ROUTE[i];
            if (i == ROUTE.length - 1 || seconds < stop.stand) {
                return new Object[] { stop.floor, stop.x, stop.y, Double.NaN, seconds >= stop.stand };
            }
            seconds -= stop.stand;
            Stop next = ROUTE[i + 1];
            double time = next.floor == stop.floor ? Math.hypot(next.x - stop.x, next.y - stop.y) / SPEED : 0;
            if (seconds < time) {
                double f = seconds / time;
                return new Object[] { stop.floor, stop.x + (next.x - stop.x) * f, stop.y + (next.y - stop.y) * f,
                        Math.atan2(next.y - stop.y, next.x - stop.x), false };
            }
            seconds -= time;
        }
    }

    private Object[] now() {
        return at((System.nanoTime() - startNanos) / 1e9);
    }

    public Venue.Floor floor() {
        return (Venue.Floor) now()[0];
    }

    /** Metres east and north of the floor's south-west corner. */
    public double[] position() {
        Object[] at = now();
        return new double[] { (double) at[1], (double) at[2] };
    }

    /** Whether the walker has come to the end of the route. */
    public boolean arrived() {
        return (boolean) now()[4];
    }

    /** The walker leaves the venue: from then on the scans hear none of its access points. */
    public void leave() {
        left = true;
    }

    /** The sensor readings and scans that are due. */
    public void step() {
        long elapsed = System.nanoTime() - startNanos;
        for (; sensedNanos <= elapsed; sensedNanos += SENSOR_NANOS) {
            Object[] at = at(sensedNanos / 1e9);
            boolean walking = !Double.isNaN((double) at[3]);
            if (walking) heading = (double) at[3];
            double bounce = walking ? 3 * Math.sin(2 * Math.PI * 2 * sensedNanos / 1e9) : 0;
            sense(accelerometer, 0, 0, 9.81 + bounce);
            sense(magnetometer, -20 * Math.cos(heading), 20 * Math.sin(heading), -40);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Radio radio = Shadow.extract(wifi);
        if (radio.scanning && elapsed - scannedNanos >= SCAN_NANOS) {
            radio.scanning = false;
            scannedNanos = elapsed;
            Object[] at = at(elapsed / 1e9);
            List<ScanResult> scan = new ArrayList<>();
            for (Venue.AccessPoint ap : left ? List.<Venue.AccessPoint>of() : Venue.ACCESS_POINTS) {
                ScanResult result = new ScanResult();
                result.BSSID = ap.bssid;
                result.SSID = ap.ssid;
                result.frequency = ap.frequency;
                result.level = (int) Math.round(Venue.rssi(ap, ((Venue.Floor) at[0]).id, (double) at[1], (double) at[2]) + 2 * noise.nextGaussian());
                scan.add(result);
            }
            radio.setScanResults(scan);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
    }

    private void sense(Sensor sensor, double x, double y, double z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(new float[] { (float) x, (float) y, (float) z })
                .setTimestamp(startNanos + sensedNanos)
                .build(), sensor);
    }
}
