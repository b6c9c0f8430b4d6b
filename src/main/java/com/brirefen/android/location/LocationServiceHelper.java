package com.brirefen.android.location;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.EchoRecommendation;
import com.brirefen.android.ui.friends.FriendsFindActivity;
import com.daltato.indoorlocation.IndoorLocation;
import com.daltato.indoorlocation.IndoorLocationListener;
import com.daltato.indoorlocation.IndoorLocationManager;
import com.nornedex.positioning.Positioning;
import com.nornedex.positioning.data.Recommendation;

import java.util.ArrayList;
import java.util.List;

/**
 * The own location: fixes of the phone's GPS and network providers, kept while any listener is
 * registered and handed to the listeners on the UI thread. Meanwhile the positioning client fetches
 * the places that the wifi scans match near each fix; the best one is set on the location as an
 * EchoRecommendation and shown on the friends map. The indoor location service localizes in the
 * recommended place (downloaded when missing) and its indoor locations are shown there too.
 */
public class LocationServiceHelper implements LocationListener {
    private static final String TAG = LocationServiceHelper.class.getSimpleName();

    /**
     * A fix less accurate than the current one replaces it only once the current one is this old.
     */
    private static final long FIX_TIMEOUT_MILLIS = 30 * 1000;

    /** The positioning server's list of places that recommendations come from. */
    private static final String[] RECOMMENDATION_LISTS = {Positioning.LIST_ID_FOURQUARE};

    private static LocationServiceHelper instance;

    private final List<EchoLocationListener> listeners = new ArrayList<EchoLocationListener>();
    private final List<LocationRunnable> firstFixRunnables = new ArrayList<LocationRunnable>();
    private EchoLocation location;
    private FriendsFindActivity friendsFindActivity;
    private Positioning positioning;
    private IndoorLocationManager indoorLocationManager;
    private boolean indoorConnected;
    /** The recommended place that the indoor location service localizes in, null when none. */
    private String indoorLocationId;
    private IndoorLocation indoorLocation;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The connection of one IndoorLocationManager: once bound, it is asked for indoor locations. */
    private class IndoorConnection implements ServiceConnection {
        private IndoorLocationManager manager;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (manager != indoorLocationManager) {
                return; // unbound before it connected
            }
            indoorConnected = true;
            manager.requestLocationUpdates(indoorListener);
            if (indoorLocationId != null) {
                manager.setLocation(indoorLocationId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (manager == indoorLocationManager) {
                indoorConnected = false;
            }
        }
    }

    /** Indoor locations of the recommended place, handed on on the UI thread. */
    private final IndoorLocationListener indoorListener = new IndoorLocationListener() {
        @Override
        public void onIndoorLocationChanged(final IndoorLocation changed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (indoorLocationId != null && indoorLocationId.equals(changed.getLocationId())) {
                        indoorLocation = changed;
                        refreshWSlamInfo();
                    }
                }
            });
        }

        @Override
        public void onStatusChanged(IndoorLocationManager.IndoorLocationStatus status) {
        }
    };

    /** The positioning client's answers, on the UI thread. */
    private final BroadcastReceiver positioningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (positioning == null || intent.getIntExtra(Positioning.POSITIONING_INTENT_TYPE, -1) != Positioning.ASSISTED_RECOMMENDATION
                    || intent.getBooleanExtra(Positioning.POSITIONING_HAS_ERROR, false)) {
                return;
            }
            List<Recommendation> recommendations = positioning.getRecommendations();
            Recommendation best = recommendations == null || recommendations.isEmpty() ? null : recommendations.get(0);
            if (best != null && location != null) {
                location.setRecommendation(new EchoRecommendation(best.getLocationId(), best.getLocationName(), best.getScore(), best.getListId()));
            }
            if (friendsFindActivity != null) {
                friendsFindActivity.refreshNornedexInfo(best);
            }
            String locationId = best == null ? null : best.getLocationId();
            if (locationId == null ? indoorLocationId != null : !locationId.equals(indoorLocationId)) {
                indoorLocationId = locationId;
                indoorLocation = null;
                if (locationId != null && indoorConnected) {
                    indoorLocationManager.setLocation(locationId);
                }
            }
            if (indoorLocation == null) {
                refreshWSlamInfo();
            }
        }
    };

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
     * The venue known for the own location: a fresh recommendation's name, else the indoor
     * location's, else the street address, "" when none.
     */
    public String getBestAddress() {
        EchoRecommendation recommendation = location == null ? null : location.getRecommendation();
        if (recommendation != null && !recommendation.isExpired()) {
            return recommendation.getLocationName();
        }
        if (indoorLocation != null && indoorLocation.getLocationDescription() != null) {
            return indoorLocation.getLocationDescription();
        }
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
                if (listeners.size() == 1) {
                    startUpdates();
                }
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
                positioning.finish();
                EchoApp.getInstance().unregisterReceiver(positioningReceiver);
                positioning = null;
                indoorLocationManager.removeUpdates(indoorListener);
                indoorLocationManager.unbind();
                indoorLocationManager = null;
                indoorConnected = false;
                indoorLocationId = null;
                indoorLocation = null;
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
        if (location != null) {
            newLocation.setRecommendation(location.getRecommendation());
        }
        location = newLocation;
        if (positioning != null) {
            positioning.fetchRecommendations(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), RECOMMENDATION_LISTS);
        }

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
        EchoApp app = EchoApp.getInstance();
        positioning = new Positioning(app, app.getPackageName());
        app.registerReceiver(positioningReceiver, new IntentFilter(positioning.getPositioningIntentString()));
        IndoorLocationManager.Configuration config = new IndoorLocationManager.Configuration();
        config.enableAutoDownload = true;
        config.enableWebLocation = false; // web location needs the SDK's login, which the app has none of
        IndoorConnection connection = new IndoorConnection();
        indoorLocationManager = connection.manager = new IndoorLocationManager(app, config, connection);
        indoorLocationManager.bind();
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

    private void refreshWSlamInfo() {
        if (friendsFindActivity != null) {
            friendsFindActivity.refreshWSlamInfo(indoorLocation);
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) EchoApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }
}
