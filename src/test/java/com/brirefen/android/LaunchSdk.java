/*
 * Runs Robolectric tests that print what the SDK does instead of asserting it. Every test begins
 * with newPhone, directly or through newUploadPhone, which starts the map, login and upload
 * servers into static fields only while they are still null and then builds a fresh Phone. Tests
 * run in method-name order, so s12 runs before the sdk* tests because '1' sorts before 'd'; sdk6
 * and sdk7 stop the map server and resume it before they end. Time moves on only through the
 * phone's waitFor and step calls, and say prints each finding. Helpers type keys, build touches
 * and drags, record GL frames on the map view's thread, and read screens, notifications and
 * uploads back.
 */
package com.brirefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyCharacterMap;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daltato.activity.ListSelectorActivity;
import com.daltato.activity.LocalizerSetup;
import com.daltato.activity.LoadingActivity;
import com.daltato.activity.LocationGroupSelectorActivity;
import com.daltato.activity.LocationSelector;
import com.daltato.activity.LoginActivity;
import com.daltato.data.RegionData;
import com.daltato.data.RegionList;
import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MapKind;
import com.daltato.floor2.FloorManager;
import com.daltato.image.BitmapPixelReader;
import com.daltato.indoorlocation.IndoorLocation;
import com.daltato.indoorlocation.IndoorLocationListener;
import com.daltato.indoorlocation.IndoorLocationManager;
import com.daltato.loader.LocationLoader;
import com.daltato.localizer.AbstractLocalizer;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.maprun.MapRunFactory;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.navigation.BoundingBox;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.resource.DiskResourceSource;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.resources.ResourceIds;
import com.daltato.service.LocalizerService;
import com.daltato.service.activity.LocalizerListenerPreference;
import com.daltato.service.activity.LocalizerPreferencesActivity;
import com.daltato.sensors.AndroidSensor;
import com.daltato.sensors.wifi.WifiScanResultReceiver;
import com.daltato.sensors.wifi.WifiScannerContinuous;
import com.daltato.settings.StoragePaths;
import com.daltato.sync.DataArchiver;
import com.daltato.sync.DataUploadDb;
import com.daltato.sync.DataUploader;
import com.daltato.sync.RunLogTest;
import com.daltato.sync.service.CompressOnlyService;
import com.daltato.upload.DataUploadDbListActivity;
import com.daltato.upload.DatarunUploadActivity;
import com.daltato.view.IndoorMapSurfaceView;
import com.daltato.view.MapRenderer;
import com.daltato.view.OutdoorMapView;
import com.daltato.view.region.Region;
import com.daltato.util.Clock;
import com.google.android.maps.GeoPoint;
import com.nornedex.positioning.Positioning;
import com.nornedex.positioning.data.NornedexLocation;
import com.nornedex.positioning.data.Recommendation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.opengles.GL11;

import gl.RecordingGL;
import local.Local;
import login.LoginServer;
import maps.MapServer;
import maps.Venue;
import messaging.MessagingServer;
import phone.Phone;
import phone.Walker;
import positioning.PositioningServer;
import upload.UploadServer;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's start (README, "Start"): mvn -B -q test -Dtest=LaunchSdk. Not in the test suite (its name
 * matches none of surefire's includes). Starts the local servers and a phone, and does a host app's
 * part with the SDK's client API: binds the indoor location service, downloads the venue's location
 * group from the map server and sets it, and prints the indoor locations and statuses it hears
 * while the phone's walker goes round the venue (beside where the walker really is); then unbinds.
 * Then the SDK's screens (sdk2*), as a host app starts them: login against the login server, the
 * location loader and pickers, logging in through the service with web location, and the localizer
 * preferences screen; screenshots in target/screenshots/sdk-*.png. Then the run log and uploads
 * (sdk3*), the map views (sdk4), the positioning client (sdk5), a venue packaged in the host
 * (sdk6), and failed loads and uploads (sdk7).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchSdk {
    /**
     * Screenshots go here; the launch.out system property replaces the default folder, and shot
     * writes <name>.png into it.
     */
    private static final File OUT = new File(System.getProperty("launch.out", "target/screenshots"));
    /**
     * Base URL that every RemoteDownloader in these tests fetches the venue's map data from.
     */
    private static final String MAPS = "http://maps.example/static/v3/base.local/";
    /**
     * Static because JUnit creates a new instance for each test method; keeping the server here
     * lets later tests reuse the one the first test started.
     */
    private static MapServer maps;
    private static LoginServer logins;

    /**
     * The current test's Robolectric application; every service, receiver, system service and file
     * path here is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by newPhone at the start of every test; tests set its walker field to start
     * movement and set it back to null when they are done walking.
     */
    private Phone phone;

    @AfterClass
    public static void stopServers() {
        Local.stop();
    }

    @Test
    public void s12_indoorLocationsWhileWalking() throws Exception {
        newPhone();
        IndoorLocationManager.Configuration config = new IndoorLocationManager.Configuration();
        // Lets setLocationGroup fetch the group from the map server, so the store needs nothing
        // beforehand.
        config.enableAutoDownload = true;
        // Web location needs a logged-in client; no login here.
        config.enableWebLocation = false;
        // A one-element array, so the anonymous ServiceConnection can change a value that the
        // waitFor lambda reads; a plain local would have to be effectively final.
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
        // bind returns before the connection exists; onServiceConnected arrives only as the phone
        // runs, so the wait polls the flag until it turns true.
        phone.waitFor("the service connection", () -> connected[0]);
        say("Connected; asks for location updates and sets the group \"" + Venue.GROUP_ID + "\" (downloaded first)");
        // heard[0] holds the latest location formatted by the listener, and heard[1] holds the
        // last one printed, so the loop can tell a new report from a repeat.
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
                // Kept so the wait after setLocationGroup can see the service report STARTED.
                status[0] = changed;
                say("Status " + changed);
            }
        });
        say("The phone's carrier stands on the ground floor, then walks round the venue");
        Walker walker = new Walker(app);
        phone.walker = walker;
        // The walker is set on the phone before the group, so it is already in place when the
        // download and the localizer start.
        manager.setLocationGroup(Venue.GROUP_ID);
        phone.waitFor("the download", () -> status[0] == IndoorLocationManager.IndoorLocationStatus.STARTED);
        // The map server's request count after STARTED shows how many files the automatic download
        // fetched.
        say("The map server was asked for " + maps.requests().size() + " files");
        // Wall-clock time before which nothing more is printed; 0 lets the first new report print
        // at once.
        long next = 0;
        // Each pass runs one phone step, then sleeps 20 ms, until the walker reports that it has
        // arrived.
        while (!walker.arrived()) {
            phone.step();
            // Prints at most once every 2000 ms, and only a changed report. Example: a report
            // heard at t = 1000 prints and sets next to 3000; the same text at 3100 is skipped,
            // and a different text at 3100 prints.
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
        // One step after unbind lets the unbinding be processed before the leftover registrations
        // are counted.
        phone.step();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Counts the listeners still registered with the shadow sensor manager and the receivers
        // still matching the wifi scan-results broadcast; both show what the service left behind
        // after unbinding.
        say("The service has stopped: sensor listeners left " + shadowOf(sensors).getListeners().size()
                + ", wifi receivers left " + shadowOf(app).getReceiversForIntent(
                        new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size());
    }

    /** The map server and the login server (account "demo") run; a phone (an unstarted messaging server as its carrier). */
    private void newPhone() throws Exception {
        // Lazy start: only the first call starts each server, and later tests reuse it.
        if (maps == null) {
            maps = MapServer.start();
        }
        if (logins == null) {
            // addAccount returns the server itself, so the chained result can be stored directly;
            // the login tests use this account.
            logins = LoginServer.start().addAccount("demo", "indoor42");
        }
        // A new Phone on every call, replacing the one the previous test used.
        phone = new Phone(app, new MessagingServer("15550100", Map.of()), "15145550123", "302");
    }

    private static void say(String what) {
        // An empty message prints a bare blank line, which separates the sections of the output;
        // any other message gets the LaunchSdk prefix.
        System.out.println(what.isEmpty() ? "" : "LaunchSdk: " + what);
    }

    @Test
    public void sdk2a_loginScreen() throws Exception {
        newPhone();
        say("");
        say("SDK screens: the login screen, against the login server (account \"demo\")");
        // nextclass names the activity the login screen goes on to; phone.started checks for it
        // after a successful login, after a saved login and after Skip.
        Intent login = new Intent(app, LoginActivity.class).putExtra("nextclass", LocalizerPreferencesActivity.class);
        Activity screen = phone.open(login);
        shot(screen, "sdk-01-login");
        type(screen, ResourceIds.Id.usernameField, "demo");
        // A wrong password first, so the refusal path is shown before the real login.
        type(screen, ResourceIds.Id.passwordField, "guess");
        screen.findViewById(ResourceIds.Id.loginButton).performClick();
        // Polls until the latest toast holds exactly the refusal text.
        phone.waitFor("the refusal", () -> "Login Failed: Could not verify credentials".equals(ShadowToast.getTextOfLatestToast()));
        say("A wrong password: the server answers \"Login failed\", the screen says \"" + ShadowToast.getTextOfLatestToast() + "\"");
        shot(screen, "sdk-02-login-refused");
        ((EditText) screen.findViewById(ResourceIds.Id.passwordField)).setText("");
        type(screen, ResourceIds.Id.passwordField, "indoor42");
        screen.findViewById(ResourceIds.Id.loginButton).performClick();
        // A successful login finishes the login screen; phone.started then checks which activity
        // it launched.
        phone.waitFor("the next screen", () -> screen.isFinishing());
        phone.started(LocalizerPreferencesActivity.class.getName());
        say("The right one: logged in (the server's log-ins: " + logins.loggedIn() + "); the screen saves the credentials and starts its nextclass, "
                + LocalizerPreferencesActivity.class.getSimpleName());
        // The same intent again: with credentials saved, the screen finishes with no input at all.
        Activity again = phone.open(login);
        phone.waitFor("the saved log-in", again::isFinishing);
        phone.started(LocalizerPreferencesActivity.class.getName());
        say("Opened again, it logs in with the saved credentials by itself (log-ins: " + logins.loggedIn() + ")");
        // A copy of the intent with logoutfirst added; this time the screen stays open, as the
        // printed flag shows.
        Activity loggedOut = phone.open(new Intent(login).putExtra("logoutfirst", true));
        say("With logoutfirst it forgets them and shows the empty form (still open: " + !loggedOut.isFinishing() + ")");
        loggedOut.findViewById(ResourceIds.Id.skipButton).performClick();
        phone.started(LocalizerPreferencesActivity.class.getName());
        say("Skip goes on to the nextclass without logging in");
    }

    @Test
    public void sdk2b_loaderAndPickers() throws Exception {
        newPhone();
        say("");
        say("SDK screens: the location loader and the pickers, on the map server's venue");
        // The store, the RemoteDownloader's destination and the DiskResourceSource share one base
        // folder, so what is downloaded can be read back.
        File base = new StoragePaths(app).baseDir();
        ResourceStore store = new ResourceStore(base, null);
        MapDataDownloader downloader = new MapDataDownloader(store,
                store.new RemoteDownloader(MAPS),
                new ResourceLoader(new DiskResourceSource(base)));
        // A plain Activity is the host that the loader and the pickers are started from.
        Activity host = phone.open(new Intent(app, Activity.class));
        List<String> loaded = new ArrayList<>();
        // The request count before loading; the difference afterwards is what this load fetched.
        int served = maps.requests().size();
        // The callback turns each loaded configuration into "id (description)" for the printout.
        new LocationLoader(downloader, host, Venue.GROUP_ID, (configs, set) -> {
            for (LocationConfiguration config : configs) loaded.add(config.id + " (" + config.description + ")");
        }).start();
        // The loading screen is opened to take a screenshot and read its title while the download
        // runs.
        Activity loading = phone.open(LoadingActivity.class);
        shot(loading, "sdk-03-loading");
        say("LocationLoader for \"" + Venue.GROUP_ID + "\": LoadingActivity shows \""
                + ((TextView) loading.findViewById(ResourceIds.Id.loadTitle)).getText() + "\" and the download's states");
        // ticking moves the main looper on by 500 ms at each poll, so the loading screen's timed
        // work runs until the callback has added something.
        phone.waitFor("the locations", ticking(() -> !loaded.isEmpty()));
        say("Loaded (" + (maps.requests().size() - served) + " files from the map server); the usable locations: " + loaded);

        // Picks row 2 of the location picker and screenshots both pickers.
        pick(downloader, host, 2, "sdk-04-group-picker", "sdk-05-location-picker");
    }

    /**
     * The host's pickers over the venue's group: the group picker, then, the group's locations
     * loaded, the location picker, where it picks the row (0: *AUTO SELECT*, which loads the group's
     * set); the selector, with its choice. Screenshots of the two pickers when named.
     */
    private LocationSelector pick(MapDataDownloader downloader, Activity host, int row, String... shots) throws Exception {
        // The selector offers only the venue's group, as the downloader already holds it.
        LocationSelector selector = new LocationSelector(downloader, List.of(downloader.getGroup(Venue.GROUP_ID)));
        // Assigned before the group picker opens; this static field is how the picker activity is
        // given the selector.
        LocationGroupSelectorActivity.picker = selector;
        // Request code 1; the list holds the group's display name as its only entry.
        ListSelectorActivity.start(host, new ListSelectorActivity.SelectionList<>(List.of(Venue.GROUP_NAME)), 1,
                LocationGroupSelectorActivity.class);
        Activity groups = phone.open(LocationGroupSelectorActivity.class);
        // shots is varargs: an empty array takes no screenshots, and one name shoots only the
        // group picker.
        if (shots.length > 0) shot(groups, shots[0]);
        say("The group picker lists " + items(groups));
        // Clicks row 0, the only group, which starts loading the group's locations behind a new
        // loading screen.
        shadowOf(((ListActivity) groups).getListView()).performItemClick(0);
        Activity loadingGroup = phone.open(LoadingActivity.class);
        // The loading screen's ticks must pass on the main looper before it can finish.
        phone.waitFor("the group's locations", ticking(loadingGroup::isFinishing));
        Activity locations = phone.open(ListSelectorActivity.class);
        if (shots.length > 1) shot(locations, shots[1]);
        say("Picked the group: its locations load, and the picker lists " + items(locations));
        // Row 0 is *AUTO SELECT*; any other row is a single location.
        shadowOf(((ListActivity) locations).getListView()).performItemClick(row);
        // Only row 0 loads the group's set, which brings up one more loading screen that must be
        // opened so its ticks run.
        if (row == 0) phone.open(LoadingActivity.class);
        // The group picker finishing marks the choice as complete; polling through ticking keeps
        // the loading screens' timers moving meanwhile.
        phone.waitFor("the choice", ticking(groups::isFinishing));
        phone.step();
        // label() can span several lines; newlines become spaces to keep the printout on one line.
        say("Picked " + items(locations).get(row) + ": the selector's choice is "
                + selector.getLocationUniverse().label().replace('\n', ' '));
        return selector;
    }

    @Test
    public void sdk2c_loginThroughTheServiceAndThePreferencesScreen() throws Exception {
        newPhone();
        say("");
        say("SDK: logging in through the service; web location; the localizer preferences screen");
        IndoorLocationManager.Configuration config = new IndoorLocationManager.Configuration();
        config.enableAutoDownload = true;
        // bound returns only once the service is connected, so login can be called straight away.
        IndoorLocationManager manager = bound(config);
        String[] answer = new String[1];
        IndoorLocationManager.LoginListener heard = new IndoorLocationManager.LoginListener() {
            @Override public void onComplete() { answer[0] = "logged in"; }
            @Override public void onError(String error) { answer[0] = "error: " + error; }
        };
        // The same listener serves both logins; its callbacks write the outcome into answer for
        // the wait to read.
        manager.login("demo", "guess", heard);
        phone.waitFor("the answer", () -> answer[0] != null);
        say("IndoorLocationManager.login with a wrong password: " + answer[0]);
        // Reset, so the next wait does not end at once on the first login's answer.
        answer[0] = null;
        manager.login("demo", "indoor42", heard);
        phone.waitFor("the answer", () -> answer[0] != null);
        say("With the right one: " + answer[0] + " (the server's log-ins: " + logins.loggedIn()
                + "); the service hands the logged-in client to WebLocationController");
        IndoorLocationManager.IndoorLocationStatus[] status = new IndoorLocationManager.IndoorLocationStatus[1];
        manager.requestLocationUpdates(new IndoorLocationListener() {
            @Override public void onIndoorLocationChanged(IndoorLocation location) { }
            @Override public void onStatusChanged(IndoorLocationManager.IndoorLocationStatus changed) { status[0] = changed; }
        });
        manager.setLocationGroup(Venue.GROUP_ID);
        // STARTED shows that the localizer is running; posterRuns then looks for the poster thread
        // that came with it.
        phone.waitFor("the localizer", () -> status[0] == IndoorLocationManager.IndoorLocationStatus.STARTED);
        say("Sets the venue's group: the localizer starts, and with it the web-location poster (thread LocationPoster running: "
                + posterRuns() + "); it posts nothing: the code names no endpoint");

        LocalizerPreferencesActivity prefs = (LocalizerPreferencesActivity) phone.open(new Intent(app, LocalizerPreferencesActivity.class));
        shot(prefs, "sdk-06-preferences");
        // These preference keys hold the stored locations and the localizer types the screen
        // offers.
        ListPreference location = (ListPreference) prefs.findPreference("localizer_pref_location");
        ListPreference type = (ListPreference) prefs.findPreference("localizer_pref_type");
        say("The preferences screen lists the stored locations " + List.of(location.getEntries())
                + " and the localizer types " + List.of(type.getEntries()));
        CheckBoxPreference service = (CheckBoxPreference) prefs.findPreference("localizer_pref_service_status");
        // Checking the box turns the service on; the step lets the change settle before the
        // summary is read.
        service.setChecked(true);
        phone.step();
        say("Turns the service on: " + prefs.findPreference("localizer_pref_service_status").getSummary());
        location.setValue(Venue.GROUND.id);
        // The value is the default type's toString, the form the list's values are compared in.
        type.setValue(LocalizerService.DEFAULT_LOCALIZER_TYPE.toString());
        phone.step();
        say("Picks the location " + location.getValue() + " and the type " + type.getValue());
        Walker walker = new Walker(app);
        phone.walker = walker;
        LocalizerListenerPreference rows = (LocalizerListenerPreference) prefs.findPreference("localizer_pref_listener");
        // Four samples 3 s apart, each comparing the screen's pose rows with where the walker
        // really is.
        for (int i = 0; i < 4; i++) {
            // A fresh local on each pass, because the lambda can capture only an effectively final
            // value.
            long until = System.currentTimeMillis() + 3000;
            phone.waitFor("a while", () -> System.currentTimeMillis() > until);
            double[] at = walker.position();
            say(String.format("The pose rows: floor %s, position %s, accuracy %s (the walker is on %s at %.1f, %.1f)",
                    rows.labelText.getText(), rows.positionText.getText(), rows.valueText.getText(), walker.floor().id, at[0], at[1]));
        }
        shot(prefs, "sdk-07-preferences-poses");
        // Menu items 0 and 1 are the About build and Reset particles entries named in the
        // printout.
        shadowOf(prefs).clickMenuItem(0);
        say("Menu, About build: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        shadowOf(prefs).clickMenuItem(1);
        phone.step();
        say("Menu, Reset particles: the service re-seeds the filter");
        // Walking ends and the service box is cleared before unbinding; posterRuns then reports
        // whether the poster thread is still alive.
        phone.walker = null;
        service.setChecked(false);
        manager.unbind();
        phone.step();
        say("Turns the service off and unbinds: the localizer stops, and the poster with it (running: " + posterRuns() + ")");
    }

    /** An IndoorLocationManager with the configuration, bound to the indoor location service. */
    private IndoorLocationManager bound(IndoorLocationManager.Configuration config) {
        boolean[] connected = new boolean[1];
        IndoorLocationManager manager = new IndoorLocationManager(app, config, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { connected[0] = true; }
            @Override public void onServiceDisconnected(ComponentName name) { connected[0] = false; }
        });
        manager.bind();
        // bind is asynchronous, so this waits for onServiceConnected before the manager is handed
        // out.
        phone.waitFor("the service connection", () -> connected[0]);
        return manager;
    }

    private static boolean posterRuns() {
        // Scans every thread the JVM knows of; true only for a live thread named LocationPoster,
        // false when none matches.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("LocationPoster") && thread.isAlive()) return true;
        }
        return false;
    }

    /** The condition, checked as the loading screens' 500 ms ticks pass on the main thread's clock. */
    private static BooleanSupplier ticking(BooleanSupplier condition) {
        return () -> {
            // idleFor moves the shadow main looper's clock on by 500 ms and runs whatever became
            // due, whatever the real time; four polls run two seconds of posted work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        };
    }

    /** The rows a list screen shows. */
    private static List<String> items(Activity list) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = ((ListActivity) list).getListAdapter();
        // String.valueOf prints a null item as "null" instead of throwing.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private void type(Activity activity, int field, String text) {
        // The field takes focus first, so the dispatched key events reach it.
        activity.findViewById(field).requestFocus();
        // The virtual keyboard's character map turns each character into key down and up events,
        // with shift events around capitals.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(event);
        }
        // One phone step lets the queued input work run before the caller reads or clicks.
        phone.step();
    }

    /**
     * Every upload in these tests goes to the local upload server under its PATH.
     */
    private static final String UPLOAD_URL = "http://upload.example" + UploadServer.PATH;
    /**
     * Started once by newUploadPhone and kept for the later tests.
     */
    private static UploadServer uploads;

    @Test
    public void sdk3a_loggedRunUploadedOnReset() throws Exception {
        newUploadPhone();
        say("A host asks LocalizerSetup for a logged run on the venue's ground floor (accelerometer,");
        say("magnetometer and wifi logged, upload options set); the walker sets off");
        // RunLogTest.loggedRun sets up the logged run; its folder appears under demoUploadDir's
        // prepare/logs.
        AbstractLocalizer run = RunLogTest.loggedRun(app, phone);
        // Takes the first entry there; its file names go into a sorted set to compare with the zip
        // later.
        File folder = new File(new StoragePaths(app).demoUploadDir(), "prepare/logs").listFiles()[0];
        Set<String> files = new TreeSet<>(Arrays.asList(folder.list()));
        say("The run folder " + folder.getName() + ": " + String.join(", ", files));
        long end = System.currentTimeMillis() + 10000;
        phone.waitFor("10 s of walking", () -> System.currentTimeMillis() > end);
        // Uploads counted before the flush, so the wait that follows sees only this run's arrival.
        int seen = uploads.received().size();
        say("After 10 s, resets the localizer: the sensors stop, CompressAndUploadService zips the run and uploads it");
        run.flush();
        phone.waitFor("the run at the upload server", () -> uploads.received().size() > seen);
        printReceived(seen);
        File uploaded = new File(new StoragePaths(app).demoUploadDir(), "uploaded");
        // Waits until the uploaded folder holds exactly one entry, the run the phone moved there
        // once it was sent.
        phone.waitFor("the run in uploaded", () -> uploaded.list().length == 1);
        Set<String> zipped = new TreeSet<>();
        Map<String, Set<String>> frequencies = new TreeMap<>();
        // The zip is read from the bytes the server received, not from the phone's copy.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploads.received().get(seen).bytes))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                zipped.add(entry.getName());
                byte[] bytes = zip.readAllBytes();
                say("    " + entry.getName() + ", " + bytes.length + " bytes");
                // Only wifi.txt is parsed; every other entry is just listed with its size.
                if (!entry.getName().equals("wifi.txt")) continue;
                for (String line : new String(bytes).split("\n")) { // timestamp,mac,power,frequency
                    String[] fields = line.split(",");
                    // Groups by the second field and gathers the fourth into a sorted set.
                    // Example: lines "t1,aa,-60,2412" and "t2,aa,-58,2437" give {aa=[2412, 2437]}.
                    frequencies.computeIfAbsent(fields[1], mac -> new TreeSet<>()).add(fields[3]);
                }
            }
        }
        say("The wifi file's access points and the frequencies (MHz) logged for each: " + frequencies);
        // True when the zip's entry names equal the run folder's file names, both as sorted sets.
        say("The zip holds the run's files: " + zipped.equals(files) + "; the phone moved it to uploaded: "
                + String.join(", ", uploaded.list()));
        say("Notifications: " + notifications());
    }

    @Test
    public void sdk3b_archiveAndUploadFolders() throws Exception {
        newUploadPhone();
        // Two files with known contents make up the folder to archive.
        File survey = folderOfFiles("survey", "notes.txt", "photo.jpg");
        File outbox = new File(app.getExternalFilesDir(null), "outbox");
        say("Starts DataArchiver on the folder " + survey.getName() + " (" + String.join(", ", survey.list())
                + "), to be uploaded from " + outbox.getName());
        int seen = uploads.received().size();
        // The extras tell DataArchiver what to zip, whether to notify and upload, where to put the
        // zip and where to send it.
        app.startService(new Intent(app, DataArchiver.class)
                .putExtra("shouldNotifyUser", true)
                .putExtra("dataDir", survey.getPath())
                .putExtra("shouldUpload", true)
                .putExtra("uploadDir", outbox.getPath())
                .putExtra("uploadUrl", UPLOAD_URL));
        // Exactly one new upload, the archive.
        phone.waitFor("the archive at the server", () -> uploads.received().size() == seen + 1);
        printReceived(seen);
        // The outbox emptying shows that the sent zip was deleted.
        phone.waitFor("the uploaded zip deleted", () -> outbox.list().length == 0);
        say("DataArchiver zipped it and started DataUploader, which deleted the zip from " + outbox.getName() + " once sent");
        File logs = folderOfFiles("logs", "a.log", "b.log", "c.txt");
        say("Starts DataUploader on the folder " + logs.getName() + " (" + String.join(", ", logs.list()) + ") for its .log files");
        // Only files ending ".log" qualify, so c.txt stays; the wait ends when the folder is down
        // to that one file.
        app.startService(new Intent(app, DataUploader.class)
                .putExtra("notifyUser", true)
                .putExtra("uploadDir", logs.getPath())
                .putExtra("uploadFileExtension", ".log")
                .putExtra("uploadUrl", UPLOAD_URL));
        phone.waitFor("both logs sent and deleted", () -> logs.list().length == 1);
        // Starts after the archive already printed, so only the two logs are listed.
        printReceived(seen + 1);
        say("Left in " + logs.getName() + ": " + String.join(", ", logs.list()));
    }

    @Test
    public void sdk3c_uploadScreens() throws Exception {
        newUploadPhone();
        // The database sits over demoUploadDir with the upload URL; the test's screens and
        // services all work from it.
        DataUploadDb db = new DataUploadDb(app, new StoragePaths(app).demoUploadDir().getPath(), UPLOAD_URL, true);
        say("Three runs of the venue in the phone's upload database: one kept on the phone (CompressOnlyService),");
        say("one uploaded, and one queued while the phone is offline");
        MapRunFactory saved = new MapRunFactory(app, Venue.GROUND.id, Venue.GROUP_ID, MapKind.DEMO, db);
        Intent store = new Intent(app, CompressOnlyService.class);
        // The database's settings travel in the intent, and srcDir names the run folder to
        // compress.
        db.writeToIntent(store);
        app.startService(store.putExtra("srcDir", saved.getDirectory()));
        // One not-uploaded entry marks the kept run as stored.
        phone.waitFor("the saved run", () -> db.listNotUploadedFiles().size() == 1);
        Thread.sleep(1000); // a run folder is named by the second
        new MapRunFactory(app, Venue.FIRST.id, Venue.GROUP_ID, MapKind.DEMO, db).submit();
        phone.waitFor("the uploaded run", () -> db.listUploadedFiles().size() == 1);
        // The same one-second gap, so the third run gets a folder name of its own.
        Thread.sleep(1000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the phone looks offline, so the next submit is queued; the
        // original network info is kept to restore later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new MapRunFactory(app, Venue.GROUND.id, Venue.GROUP_ID, MapKind.DEMO, db).submit();
        // Polls the notification tickers until one contains "Queued ".
        phone.waitFor("the queued run", () -> notifications().contains("Queued "));
        say("Notifications: " + notifications());

        Intent intent = new Intent(app, DatarunUploadActivity.class);
        db.writeToIntent(intent);
        DatarunUploadActivity tabs = (DatarunUploadActivity) phone.open(intent);
        List<String> labels = new ArrayList<>();
        // Tabs are tagged tag0, tag1 and so on; the loop asks for the tag numbered by how many
        // labels it already has and stops at the first one missing.
        for (TabHost.TabSpec spec; (spec = shadowOf(tabs.getTabHost()).getSpecByTag("tag" + labels.size())) != null; ) {
            ShadowTabHost.ShadowTabSpec indicator = Shadow.extract(spec);
            // Adds " (with its icon)" only when the tab's indicator has an icon.
            labels.add(indicator.getIndicatorLabel() + (indicator.getIndicatorIcon() == null ? "" : " (with its icon)"));
        }
        say("DatarunUploadActivity opens with the tabs " + String.join(", ", labels));
        for (int tab = 0; tab < labels.size(); tab++) {
            tabs.getTabHost().setCurrentTab(tab);
            phone.step();
            ListView list = ((ListActivity) tabs.getCurrentActivity()).getListView();
            List<String> rows = new ArrayList<>();
            // Each row is built through the adapter's getView, and its datarun_name text is read.
            for (int i = 0; i < list.getCount(); i++) rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(com.daltato.resources.R.id.datarun_name)).getText().toString());
            say("Tab " + labels.get(tab) + " lists " + rows);
            // The file name takes the label's first word in lower case: a first tab labelled
            // "Queue list" would give sdk3-01-queue.
            shot(tabs, "sdk3-0" + (tab + 1) + "-" + labels.get(tab).split(" ")[0].toLowerCase());
        }
        tabs.getTabHost().setCurrentTab(0);
        say("The phone is online again: the queued run is uploaded within the uploader's 30 s wait");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Steps the phone every 50 ms until the upload queue is empty or 45 s have passed, a
        // margin above the uploader's 30 s wait.
        for (long until = System.currentTimeMillis() + 45000; !db.listUploadFiles().isEmpty() && System.currentTimeMillis() < until; ) {
            phone.step();
            Thread.sleep(50);
        }
        DataUploadDbListActivity uploadTab = (DataUploadDbListActivity) tabs.getCurrentActivity();
        say("The Uploaded tab still lists " + uploadTab.getListView().getCount() + "; its menu:");
        Menu menu = new RoboMenu(uploadTab);
        // A RoboMenu is filled by calling onCreateOptionsMenu directly, since no options menu is
        // shown on screen here.
        uploadTab.onCreateOptionsMenu(menu);
        say("  " + menu.getItem(0).getTitle() + "; chosen");
        // Choosing refresh makes the tab reload, so the count printed next can differ from the one
        // before.
        uploadTab.onOptionsItemSelected(menu.findItem(com.daltato.resources.R.id.refresh));
        say("The Uploaded tab lists " + uploadTab.getListView().getCount() + " (the tab lists the upload queue)");
        shot(tabs, "sdk3-04-refreshed");
        // Index 2 is the third tab, the one printed as All.
        tabs.getTabHost().setCurrentTab(2);
        say("All lists " + ((ListActivity) tabs.getCurrentActivity()).getListView().getCount());
        shot(tabs, "sdk3-05-all-refreshed");
    }

    /** The upload server runs; a new phone. */
    private void newUploadPhone() throws Exception {
        newPhone();
        if (uploads == null) uploads = UploadServer.start();
        // A blank line in the output separates this test's section.
        say("");
    }

    private File folderOfFiles(String name, String... files) throws Exception {
        File folder = new File(app.getExternalFilesDir(null), name);
        // mkdirs also runs when the folder already exists. Each file gets its own name as content:
        // survey/notes.txt holds "notes.txt of the survey folder".
        folder.mkdirs();
        for (String file : files) {
            try (FileWriter out = new FileWriter(new File(folder, file))) {
                out.write(file + " of the " + name + " folder\n");
            }
        }
        return folder;
    }

    private void printReceived(int from) {
        List<UploadServer.Received> received = uploads.received();
        // Only entries from index from onwards, so uploads from earlier steps and tests are not
        // printed again.
        for (UploadServer.Received file : received.subList(from, received.size())) {
            say("The upload server received " + file.name + " (" + file.bytes.length + " bytes)");
        }
    }

    /** The screen, as target/screenshots/<name>.png. */
    private void shot(Activity activity, String name) throws Exception {
        File file = new File(OUT, name + ".png");
        phone.screenshot(activity, file);
        say("  screenshot " + file);
    }

    /** The titles of the phone's notifications. */
    private String notifications() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf prints a notification without ticker text as "null".
            titles.add(String.valueOf(notification.tickerText));
        }
        return String.join("; ", titles);
    }

    /**
     * The host's maps (S4, S11, S12). The host picks *AUTO SELECT* for the venue's group. An activity
     * shows the SDK's indoor map view of the venue's floors (read from the SDK's store), with the route
     * to the ground floor's first region; the view is registered (onEvent) with a localizer that
     * LocalizerSetup builds in the host for the picked set, for poses and particles while the phone
     * walks between the floors. Frames are
     * drawn on the view's GL thread, as the GL thread would, with the recording GL; from their calls
     * the run prints the floorplan texture's size, the marker and the route. Then a drag pans and a
     * pinch zooms the camera. Last, an activity shows the outdoor map; a drag pans it and the scroll
     * observer added with addObserver hears it, until removeObserver.
     */
    @Test
    @Config(shadows = RecordingGL.class)
    public void sdk4_mapsWhileWalking() throws Exception {
        newPhone();
        say("");
        say("The host's maps: it downloads the venue's group and picks *AUTO SELECT* in the pickers");
        File base = new StoragePaths(app).baseDir();
        ResourceStore store = new ResourceStore(base, null);
        MapDataDownloader mapData = new MapDataDownloader(store, store.new RemoteDownloader(MAPS),
                new ResourceLoader(new DiskResourceSource(base)));
        // Waits up to 20 s for the group's location set before the pickers run; get throws
        // TimeoutException otherwise.
        mapData.loadLocationSet(Venue.GROUP_ID).locationSet.get(20, TimeUnit.SECONDS);
        // Row 0, *AUTO SELECT*; the resulting universe is what the localizer is later started with
        // through onScan.
        LocalizerFactory universe = pick(mapData, phone.open(new Intent(app, Activity.class)), 0).getLocationUniverse();
        say("The host reads the venue's floors and regions from the SDK's store");
        FloorManager floors = new FloorManager(new ImageLoaderFactory(BitmapPixelReader.class), mapData, new Random(), true);
        Map<String, FloorConfiguration> venueFloors = new HashMap<>();
        List<Region> regions = new ArrayList<>();
        String destinationFloor = null;
        RegionData destination = null;
        for (LocationConfiguration location : mapData.getLocationConfigsForGroup(Venue.GROUP_ID)) {
            for (FloorConfiguration floor : location.floorConfigurations) {
                // Floors are keyed by FloorConfigIndex.floorKeyOf, the same keys that the regions
                // and the destination floor use.
                String key = FloorConfigIndex.floorKeyOf(floor);
                venueFloors.put(key, floor);
                RegionList list = store.loadResource(ResourceStore.ResourceType.REGION_SET, floor.regionSet);
                for (RegionData region : list.regions) {
                    regions.add(new Region(region, key));
                    // The destination is the first region met on the ground floor in iteration
                    // order; later ones are ignored.
                    if (key.equals(Venue.GROUND.id) && destination == null) {
                        destinationFloor = key;
                        destination = region;
                    }
                }
            }
        }
        floors.updateFloors(venueFloors);
        say("Floors " + new TreeSet<>(venueFloors.keySet()) + ", regions " + regions + "; the route goes to \""
                + destination.regionName + "\" on " + destinationFloor + " (" + destination.bottomLeft.x + ", "
                + destination.bottomLeft.y + ") to (" + destination.topRight.x + ", " + destination.topRight.y + ")");
        // setup takes the activity through create, start and resume, so it can hold a content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndoorMapSurfaceView view = new IndoorMapSurfaceView(activity, mapData, floors, regions, destinationFloor,
                new BoundingBox(destination.bottomLeft, destination.topRight));
        activity.setContentView(view);
        // Idling the main looper lets the view be laid out, so getWidth and getHeight are no
        // longer 0.
        ShadowLooper.idleMainLooper();
        // The renderer is read reflectively from the view's mRenderer field, so frames can be
        // drawn on demand.
        MapRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        GL11 gl = RecordingGL.create();
        // Surface created and then changed with the view's size, on the GL thread, in the order a
        // GL surface goes through them.
        onGlThread(view, () -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        });
        say("The activity shows the indoor map, " + view.getWidth() + " x " + view.getHeight() + " px");
        // The localizer gets its own FloorManager, separate from the one that draws the map.
        AbstractLocalizer localizer = new LocalizerSetup()
                .addSensor(new AndroidSensor.AccelerometerSensor(app), false)
                .addSensor(new AndroidSensor.MagnetometerSensor(app), false)
                .addSensor(new WifiScanResultReceiver(new WifiScannerContinuous(app)), false)
                .setContext(app)
                .build(new FloorManager(new ImageLoaderFactory(BitmapPixelReader.class), mapData, new Random(), true));
        Walker walker = new Walker(app);
        phone.walker = walker;
        // onScan starts the localizer on the picked universe at the current time.
        localizer.onScan(Clock.nowNanos(), universe);
        localizer.onEvent(view);
        say("LocalizerSetup builds a localizer in the host (accelerometer, magnetometer, wifi) over the picked set;");
        say("the view is registered with it (onEvent) for poses and particles; the phone walks round the venue");
        long next = 0;
        while (!walker.arrived()) {
            phone.step();
            if (System.currentTimeMillis() >= next) {
                next = System.currentTimeMillis() + 3000;
                // About every 3 s of real time one frame is drawn and its calls are summarized.
                List<RecordingGL.Call> frame = frame(view, renderer, gl);
                double[] at = walker.position();
                say(String.format("Walker on %s at x %.1f y %.1f; the map shows %s", walker.floor().id, at[0], at[1],
                        drawn(frame, renderer)));
            }
            Thread.sleep(20);
        }
        // onUpdate with the view is what unregisters it, as the printout states.
        localizer.onUpdate(view);
        say("The view is unregistered; the camera: " + camera(frame(view, renderer, gl)));
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth(), h = view.getHeight();
        // A drag from the view's centre to 60 px right and 30 px down, with a move 50 ms after the
        // down and an up 50 ms after that.
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, w / 2f, h / 2f));
        view.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_MOVE, w / 2f + 60, h / 2f + 30));
        view.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_UP, w / 2f + 60, h / 2f + 30));
        say("A drag 60 px right and 30 px down; the camera: " + camera(frame(view, renderer, gl)));
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, w / 2f - 200, h / 2f));
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action's index bits: the
        // second finger goes down, with the fingers 400 px apart.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                w / 2f - 200, h / 2f, w / 2f + 200, h / 2f));
        // Each step moves both fingers 30 px outward: at i = 5 each is 200 + 150 = 350 px from the
        // centre, 700 px apart.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, w / 2f - 200 - 30 * i, h / 2f,
                    w / 2f + 200 + 30 * i, h / 2f));
        }
        // The second finger lifts first, then the first one lifts 10 ms later.
        view.dispatchTouchEvent(touch(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                w / 2f - 350, h / 2f, w / 2f + 350, h / 2f));
        view.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, w / 2f - 350, h / 2f));
        say("A pinch from 400 px to 700 px apart; the camera: " + camera(frame(view, renderer, gl)));
        localizer.flush();

        Activity outdoorActivity = Robolectric.buildActivity(Activity.class).setup().get();
        OutdoorMapView outdoor = new OutdoorMapView(outdoorActivity);
        outdoorActivity.setContentView(outdoor);
        int[] scrolls = new int[1];
        // Counts every scroll callback, so the count can be compared before and after
        // removeObserver.
        OutdoorMapView.ScrollObserver observer = () -> scrolls[0]++;
        outdoor.addObserver(observer);
        // The latitude and longitude of the ground floor's centre.
        double[] venue = Venue.GROUND.latLon(Venue.WIDTH / 2, Venue.HEIGHT / 2);
        outdoor.getController().setZoom(18);
        // GeoPoint takes microdegrees truncated to int: 45.5012345 becomes 45501234.
        outdoor.getController().setCenter(new GeoPoint((int) (venue[0] * 1E6), (int) (venue[1] * 1E6)));
        say("The activity shows the outdoor map at zoom 18, centred on the venue: " + outdoor.getMapCenter());
        drag(outdoor);
        say("A drag 150 px right and 50 px down: centre " + outdoor.getMapCenter() + "; the scroll observer (addObserver) heard "
                + scrolls[0] + " scroll steps");
        outdoor.removeObserver(observer);
        // The count printed after this second drag, set against the first one, shows whether the
        // removed observer still hears scrolls.
        drag(outdoor);
        say("removeObserver, and the same drag again: centre " + outdoor.getMapCenter() + "; the observer heard "
                + scrolls[0] + " in all");
    }

    /** A drag 150 px right and 50 px down, in five steps. */
    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
        // Five moves of 30 px right and 10 px down, from (130, 110) to (250, 150); the up lands on
        // the last point.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 30 * i, 100 + 10 * i));
        }
        view.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_UP, 250, 150));
    }

    /** Runs the work on the view's GL thread and waits for it. */
    private static void onGlThread(IndoorMapSurfaceView view, Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            work.run();
            done.countDown();
        });
        // Waits up to 20 s and throws AssertionError if the GL thread never ran the work; the
        // latch also makes the work's effects visible to the caller.
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("the GL thread did not run the work");
    }

    /** One frame, drawn on the GL thread: the calls it made. */
    private static List<RecordingGL.Call> frame(IndoorMapSurfaceView view, MapRenderer renderer, GL11 gl) throws InterruptedException {
        List<RecordingGL.Call> calls = new ArrayList<>();
        onGlThread(view, () -> {
            // Cleared first, so the copy holds only this frame's calls; the copy is made on the GL
            // thread before the latch releases.
            RecordingGL.calls.clear();
            renderer.onDrawFrame(gl);
            calls.addAll(RecordingGL.calls);
        });
        return calls;
    }

    /**
     * What a frame's calls drew: the floorplan texture (when the frame uploaded it), the marker (the
     * translation of the 0.3 m dot) and the route (the round joints, 0.5 m wide, at its points).
     */
    private static String drawn(List<RecordingGL.Call> calls, MapRenderer renderer) {
        StringBuilder shown = new StringBuilder("floor " + renderer.currentFloorId);
        List<String> route = new ArrayList<>();
        for (int i = 0; i < calls.size(); i++) {
            RecordingGL.Call call = calls.get(i);
            // texImage2D appears only in frames that upload the floorplan texture; its arguments
            // at positions 2 and 3 are printed as the size.
            if (call.name.equals("texImage2D")) {
                shown.append(String.format(", floorplan texture %s x %s", call.args[2], call.args[3]));
            } else if (call.name.equals("glScalef") && call.arg(0) == 0.3f && calls.get(i - 1).name.equals("glTranslatef")) {
                shown.append(String.format(", marker at x %.1f y %.1f", calls.get(i - 1).arg(0), calls.get(i - 1).arg(1)));
            } else if (call.name.equals("glMultMatrixf") && ((float[]) call.args[0])[0] == 0.25f) {
                float[] m = (float[]) call.args[0];
                route.add(String.format("(%.1f, %.1f)", m[12], m[13]));
            }
        }
        return shown + ", route " + (route.isEmpty() ? "none" : "to " + String.join(" ", route));
    }

    /** The camera transform of a frame (the first matrix it multiplies): pixels a metre, and where x 0, y 0 is. */
    private static String camera(List<RecordingGL.Call> calls) {
        float[] m = null;
        // Walks backwards, so the last assignment is the earliest glMultMatrixf: with matrices at
        // positions 3 and 9, m ends as the one at 3.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals("glMultMatrixf")) m = (float[]) calls.get(i).args[0];
        }
        // The length of the first column's x and y is the scale even under rotation: m[0] = 3 and
        // m[1] = 4 give 5 px a metre.
        return String.format("%.2f px a metre, the floor's origin at pixel (%.1f, %.1f)", Math.hypot(m[0], m[1]), m[12], m[13]);
    }

    /** A touch event of one or two fingers, at the given x, y pairs. */
    private static MotionEvent touch(long down, long at, int action, float... xy) {
        // One finger for each x, y pair: four floats make two fingers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] where = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            where[i] = new MotionEvent.PointerCoords();
            where[i].x = xy[2 * i];
            where[i].y = xy[2 * i + 1];
            where[i].pressure = 1;
            where[i].size = 1;
        }
        // Meta state, button state, device id, edge flags and flags are 0, the precision is 1 on
        // both axes, and the source is the touchscreen.
        return MotionEvent.obtain(down, at, action, n, fingers, where, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The positioning client's calls that the app makes none of, as a host app makes them, with
     * the phone in the venue that the positioning server lists: the GPS position, a verify of the
     * place (normal and assisted), a commit of scans, and the list of places with and without a name filter.
     */
    @Test
    public void sdk5_positioningInTheVenue() throws Exception {
        newPhone();
        // A positioning server just for this test, started without being stored.
        PositioningServer places = PositioningServer.start();
        phone.walker = new Walker(app);
        Positioning positioning = new Positioning(app, app.getPackageName());
        List<Intent> answers = new ArrayList<>();
        // The receiver collects every broadcast on the client's intent string; answer then picks
        // them out by type.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter(positioning.getPositioningIntentString()));
        Venue.Floor floor = Venue.GROUND;
        String list = PositioningServer.VENUE_LIST;
        double[] at = floor.latLon(4, 5);
        say("Positioning: the phone's carrier stands on the ground floor of " + Venue.GROUP_NAME + "; the GPS gives a fix there");
        // The fix's accuracy is 15 m, the same value passed with the assisted verify and the
        // commit.
        phone.gpsFix(at[0], at[1], 15);
        answer(answers, Positioning.GPS_POSITION_RESPONSE);
        say("  GPS position " + Arrays.toString(positioning.getCoordinates()) + ", accuracy " + positioning.getGPSAccuracy() + " m");
        positioning.fetchRecommendations(new String[] {list});
        answer(answers, Positioning.NORMAL_RECOMMENDATION);
        List<String> recommended = new ArrayList<>();
        for (Recommendation place : positioning.getRecommendations()) {
            recommended.add(place.getLocationName() + " (" + place.getLocationId() + ", score " + place.getScore() + ")");
        }
        say("Recommendations from the client's own fix and scan: " + recommended);

        // A normal verify uses the client's own fix; the assisted one passes latitude, longitude
        // and accuracy itself.
        positioning.verifyLocation(floor.id, floor.name, false, Positioning.NORMAL_VERIFICATION_OUTPUT, list);
        answer(answers, Positioning.NORMAL_VERIFICATION);
        say("Verifies \"" + floor.name + "\" (normal, the client's own fix): score " + positioning.getVerificationResults().getAccuracy()
                + ", " + positioning.getVerificationResults().getGPSDistance() + " m from the place");
        positioning.verifyLocation(Venue.FIRST.id, Venue.FIRST.name, false, Positioning.DETAILED_VERIFICATION_OUTPUT, at[0], at[1], 15, list);
        answer(answers, Positioning.ASSISTED_VERIFICATION);
        say("Verifies \"" + Venue.FIRST.name + "\" (assisted, the given fix): score " + positioning.getVerificationResults().getAccuracy()
                + ", " + positioning.getVerificationResults().getGPSDistance() + " m from the place");

        // The new place's id is built from the floor's id.
        String lobby = floor.id + "-lobby";
        positioning.commitData(lobby, "Lobby", at[0], at[1], 15, true, 2, list);
        // Two COMMIT answers are awaited, one for each of the two rounds that commitData was asked
        // for.
        answer(answers, Positioning.COMMIT);
        answer(answers, Positioning.COMMIT);
        // Waits until the server holds at least 2 * 3 scans of the new place; the count printed
        // afterwards may be higher.
        phone.waitFor("the scans at the server", () -> places.scanCount(list, lobby) >= 2 * 3);
        int committed = places.scanCount(list, lobby);
        say("Commits two rounds of scans as the creator (isReference) of a new place, \"Lobby\": the server holds "
                + committed + " scans of it");
        // true marks the caller as the place's creator, so this verify runs as its reference.
        positioning.verifyLocation(lobby, "Lobby", true, Positioning.NORMAL_VERIFICATION_OUTPUT, list);
        answer(answers, Positioning.NORMAL_VERIFICATION);
        say("Verifies \"Lobby\" as its creator (isReference): score " + positioning.getVerificationResults().getAccuracy()
                + "; the server keeps the verify's scans as the place's: " + places.scanCount(list, lobby) + " (" + committed + " before)");

        positioning.fetchLocationList(list);
        answer(answers, Positioning.LOCATION_LIST_RESPONSE);
        say("Lists the places of list " + list + ": " + names(positioning.getLocationList()));
        positioning.fetchLocationList(list, "first");
        answer(answers, Positioning.LOCATION_LIST_RESPONSE);
        say("  filtered by \"first\": " + names(positioning.getLocationList()));
        positioning.finish();
        phone.walker = null;
    }

    /** Runs the phone until the positioning client answers a request of that type; the answer, taken off the list. */
    private Intent answer(List<Intent> answers, int type) {
        Intent[] found = new Intent[1];
        phone.waitFor("the positioning answer of type " + type, () -> {
            for (Intent answer : answers) {
                // Keeps the last intent of the wanted type seen during this poll.
                if (answer.getIntExtra(Positioning.POSITIONING_INTENT_TYPE, -1) == type) found[0] = answer;
            }
            // List.remove with null finds nothing and returns false, so polling goes on until a
            // match exists; once matched, the intent is removed, so a later call cannot pick it up
            // again.
            return answers.remove(found[0]);
        });
        return found[0];
    }

    private static String names(List<NornedexLocation> places) {
        List<String> names = new ArrayList<>();
        for (NornedexLocation place : places) names.add(place.getName());
        return names.toString();
    }

    /**
     * A venue shipped in the host app (S1, S3): the host's assets hold the venue's store as the map
     * server serves it (src/main/assets/harbour-house.zip), the map server stops, and the service
     * localizes the walker from the package, extracted by extractPackagedDatabase and named as the
     * static database, with auto download off.
     */
    @Test
    public void sdk6_packagedVenueWithoutTheMapServer() throws Exception {
        newPhone();
        say("");
        say("A venue in the host app: its assets hold " + Venue.GROUP_ID + ".zip, the store of the group as the map server "
                + "serves it; the map server stops");
        // With the map server stopped, the service can localize only from the packaged data.
        maps.stop();
        try (InputStream in = app.getAssets().open(Venue.GROUP_ID + ".zip")) {
            // The asset stream is closed by try-with-resources once extractPackagedDatabase
            // returns.
            IndoorLocationManager.extractPackagedDatabase(app, in);
        }
        IndoorLocationManager.Configuration config = new IndoorLocationManager.Configuration();
        // Points the static database at the staticdb folder under the external files dir, where
        // the extraction unpacks, as the printout says.
        config.staticDatabasePath = new File(app.getExternalFilesDir(null), "staticdb").getPath();
        config.enableWebLocation = false;
        say("extractPackagedDatabase unpacks it into the external files' staticdb; auto download off, staticDatabasePath there");
        IndoorLocationManager manager = bound(config);
        String[] heard = new String[1];
        manager.requestLocationUpdates(new IndoorLocationListener() {
            @Override
            public void onIndoorLocationChanged(IndoorLocation location) {
                heard[0] = String.format("%s x %.1f y %.1f, accuracy %.1f m", location.getLocationId(),
                        location.getRelativeX(), location.getRelativeY(), location.getAccuracy());
            }

            @Override
            public void onStatusChanged(IndoorLocationManager.IndoorLocationStatus changed) {
                say("Status " + changed);
            }
        });
        Walker walker = new Walker(app);
        phone.walker = walker;
        manager.setLocationGroup(Venue.GROUP_ID);
        // Five samples 3 s apart, each printing the walker's true position beside the last
        // location heard.
        for (int i = 0; i < 5; i++) {
            long until = System.currentTimeMillis() + 3000;
            phone.waitFor("a while", () -> System.currentTimeMillis() > until);
            double[] at = walker.position();
            say(String.format("Walker on %s at x %.1f y %.1f; heard %s", walker.floor().id, at[0], at[1], heard[0]));
        }
        manager.unbind();
        phone.step();
        phone.walker = null;
        // Resumed, so the map server is up again after this test.
        maps.resume();
    }

    /**
     * Failures (S3, S4, S9): LocationLoader's dialog while the map server is down (Exit, then Retry
     * with the server back), Back on LoadingActivity during a slow download, and an upload whose
     * connection drops, tried again after the uploader's 15 s.
     */
    @Test
    public void sdk7_failedLoadsAndUploads() throws Exception {
        newUploadPhone();
        List<String> loaded = new ArrayList<>();
        // The callback records only the configuration ids.
        LocationLoader.LoadCallback heard = (configs, set) -> {
            for (LocationConfiguration config : configs) loaded.add(config.id);
        };
        say("Failures: the map server is down while LocationLoader loads the venue's group into an empty store");
        maps.stop();
        Activity host = phone.open(new Intent(app, Activity.class));
        // Each loader gets a new store under its own name, so the download starts from nothing.
        new LocationLoader(emptyStore("offline"), host, Venue.GROUP_ID, heard).start();
        // null as the previous dialog accepts the first error dialog that shows.
        AlertDialog dialog = failed(null);
        say("The loader's dialog: \"" + shadowOf(dialog).getMessage() + "\" with " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + " and " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        shot(host, "sdk7-01-offline");
        // The negative button is Exit, which ends the host.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.step();
        say("Exit: the host ends (finishing: " + host.isFinishing() + ")");
        Activity again = phone.open(new Intent(app, Activity.class));
        new LocationLoader(emptyStore("retry"), again, Venue.GROUP_ID, heard).start();
        // Passing the first dialog makes the wait hold out for a new one.
        dialog = failed(dialog);
        // The server comes back before Retry, so the retry can succeed.
        maps.resume();
        say("Again, the dialog; the map server is back, Retry");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.open(LoadingActivity.class);
        phone.waitFor("the locations", ticking(() -> !loaded.isEmpty()));
        say("LoadingActivity again, and the loader hands on " + loaded);

        // Slows every file the map server serves to 300 ms.
        maps.slow(300);
        int asked = maps.requests().size();
        Activity slow = phone.open(new Intent(app, Activity.class));
        // Cleared, so anything the cancelled loader hands on shows apart from the earlier result.
        loaded.clear();
        new LocationLoader(emptyStore("cancelled"), slow, Venue.GROUP_ID, heard).start();
        Activity loading = phone.open(LoadingActivity.class);
        // Waits until more than two files have been requested since the count was taken.
        phone.waitFor("the first files", () -> maps.requests().size() > asked + 2);
        say("A slow map server (0.3 s a file); after " + (maps.requests().size() - asked) + " files, Back on LoadingActivity");
        loading.onBackPressed();
        // The count at Back, so the later difference is what was fetched after cancelling.
        int atBack = maps.requests().size();
        long until = System.currentTimeMillis() + 3000;
        // ticking keeps the main looper moving during the 3 s, so finishing and cancelling run.
        phone.waitFor("3 s", ticking(() -> System.currentTimeMillis() > until));
        say("The loading screen ends (" + loading.isFinishing() + "), the host too (" + slow.isFinishing()
                + "), the loader's tasks are cancelled: it hands on " + loaded + "; the download thread, interrupted, checks");
        say("no interrupt and goes on in the background: the map server was asked for " + (maps.requests().size() - atBack)
                + " more files in the 3 s after");
        // Back to full speed for the rest of the tests.
        maps.slow(0);

        File logs = folderOfFiles("retry", "walk.log");
        // The printout reports the upload server dropping the connection; the uploader's first try
        // fails on it.
        uploads.drop(1);
        int seen = uploads.received().size();
        long start = System.currentTimeMillis();
        app.startService(new Intent(app, DataUploader.class)
                .putExtra("notifyUser", true)
                .putExtra("uploadDir", logs.getPath())
                .putExtra("uploadFileExtension", ".log")
                .putExtra("uploadUrl", UPLOAD_URL));
        // Polls the tickers until one contains "failed".
        phone.waitFor("the failure", () -> notifications().contains("failed"));
        say("DataUploader on " + logs.getName() + "; the upload server drops the connection: " + notifications());
        long end = System.currentTimeMillis() + 30000;
        // Steps every 50 ms until a new upload arrives, for at most 30 s.
        while (uploads.received().size() == seen && System.currentTimeMillis() < end) {
            phone.step();
            Thread.sleep(50);
        }
        // Seconds from starting the service until the retry arrived, or until the 30 s limit.
        say(String.format("%.1f s after the start the uploader tries again:", (System.currentTimeMillis() - start) / 1000.0));
        printReceived(seen);
    }

    /** A store with nothing in it yet, loading from the map server. */
    private MapDataDownloader emptyStore(String name) {
        // A cache folder per name, so every loader built here has a store of its own.
        File base = new File(app.getCacheDir(), name);
        ResourceStore store = new ResourceStore(base, null);
        return new MapDataDownloader(store, store.new RemoteDownloader(MAPS), new ResourceLoader(new DiskResourceSource(base)));
    }

    /** Opens the loading screen and runs it until the loader's error dialog shows (another than the one before). */
    private AlertDialog failed(AlertDialog before) throws Exception {
        phone.open(LoadingActivity.class);
        // Compares by identity: the dialog passed in does not count, and neither does no dialog at
        // all.
        phone.waitFor("the error dialog", ticking(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
