package com.brirefen.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.ui.friends.FriendsFindActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The own location: fixes of the phone's GPS and network providers, kept while any listener is
 * registered and handed to the listeners on the UI thread.
 */
public class LocationServiceHelper implements LocationListener {
    private static final String TAG = LocationServiceHelper.class.getSimpleName();

    /**
     * A fix less accurate than the current one replaces it only once the current one is this old.
     */
    private static final long FIX_TIMEOUT_MILLIS = 30 * 1000;

    private static LocationServiceHelper instance;

    private final List<EchoLocationListener> listeners = new ArrayList<EchoLocationListener>();
    private final List<LocationRunnable> firstFixRunnables = new ArrayList<LocationRunnable>();
    private EchoLocation location;
    private FriendsFindActivity friendsFindActivity;

    public static synchronized LocationServiceHelper getInstance() {
        if (instance == null) {
            instance = new LocationServiceHelper();
        }
        return instance;
    }

    /**
     * Null until the first fix.
     */
    public EchoLocation getLocation() {
        return location;
    }

    /**
     * The venue known for the own location, "" when none.
     */
    public String getBestAddress() {
        return location == null || location.getAddress() == null ? "" : location.getAddress();
    }

    public void setFriendsFindActivity(FriendsFindActivity friendsFindActivity) {
        this.friendsFindActivity = friendsFindActivity;
    }

    /**
     * The first listener starts the location updates.
     */
    public void registerListener(EchoLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (listeners.size() == 1) {
                startUpdates();
            }
        }
    }

    /**
     * The last listener stops them.
     */
    public void unregisterListener(EchoLocationListener listener) {
        synchronized (listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                getLocationManager().removeUpdates(this);
            }
        }
    }

    /**
     * Runs at once when a location is known, else with the first fix.
     */
    public void runOnFirstFix(LocationRunnable runnable) {
        if (location != null) {
            runnable.run(location);
        } else {
            synchronized (firstFixRunnables) {
                firstFixRunnables.add(runnable);
            }
        }
    }

    public void cancelRunOnFirstFix(LocationRunnable runnable) {
        synchronized (firstFixRunnables) {
            firstFixRunnables.remove(runnable);
        }
    }

    @Override
    public void onLocationChanged(Location fix) {
        if (location != null && fix.getAccuracy() > location.getAccuracy()
                && fix.getTime() - location.getTime() < FIX_TIMEOUT_MILLIS) {
            return;
        }
        EchoLocation newLocation = new EchoLocation();
        newLocation.set(fix);
        location = newLocation;

        // The listeners first: a first-fix runnable may read what they hold (the map centres on its
        // own location overlay's point).
        List<EchoLocationListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<EchoLocationListener>(this.listeners);
        }
        for (EchoLocationListener listener : listeners) {
            listener.onLocationChanged(newLocation);
        }
        List<LocationRunnable> runnables;
        synchronized (firstFixRunnables) {
            runnables = new ArrayList<LocationRunnable>(firstFixRunnables);
            firstFixRunnables.clear();
        }
        for (LocationRunnable runnable : runnables) {
            runnable.run(newLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void startUpdates() {
        LocationManager locationManager = getLocationManager();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                Log.d(TAG, "no permission for " + provider);
            }
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) EchoApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }
}
