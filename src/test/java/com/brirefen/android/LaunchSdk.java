package com.brirefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daltato.datarun.model.MapKind;
import com.daltato.indoorlocation.IndoorLocation;
import com.daltato.indoorlocation.IndoorLocationListener;
import com.daltato.indoorlocation.IndoorLocationManager;
import com.daltato.localizer.AbstractLocalizer;
import com.daltato.maprun.MapRunFactory;
import com.daltato.settings.StoragePaths;
import com.daltato.sync.DataArchiver;
import com.daltato.sync.DataUploadDb;
import com.daltato.sync.DataUploader;
import com.daltato.sync.RunLogTest;
import com.daltato.sync.service.CompressOnlyService;
import com.daltato.upload.DataUploadDbListActivity;
import com.daltato.upload.DatarunUploadActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import local.Local;
import maps.MapServer;
import maps.Venue;
import messaging.MessagingServer;
import phone.Phone;
import phone.Walker;
import upload.UploadServer;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The SDK's start (README, "Start"): mvn -B -q test -Dtest=LaunchSdk. Not in the test suite (its name
 * matches none of surefire's includes). Starts the local servers and a phone, and does a host app's
 * part with the SDK's client API: binds the indoor location service, downloads the venue's location
 * group from the map server and sets it, and prints the indoor locations and statuses it hears
 * while the phone's walker goes round the venue (beside where the walker really is); then unbinds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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

    private static final String UPLOAD_URL = "http://upload.example" + UploadServer.PATH;
    private static UploadServer uploads;

    @Test
    public void sdk3a_loggedRunUploadedOnReset() throws Exception {
        newUploadPhone();
        say("A host asks LocalizerSetup for a logged run on the venue's ground floor (accelerometer,");
        say("magnetometer and wifi logged, upload options set); the walker sets off");
        AbstractLocalizer run = RunLogTest.loggedRun(app, phone);
        File folder = new File(new StoragePaths(app).demoUploadDir(), "prepare/logs").listFiles()[0];
        Set<String> files = new TreeSet<>(Arrays.asList(folder.list()));
        say("The run folder " + folder.getName() + ": " + String.join(", ", files));
        long end = System.currentTimeMillis() + 10000;
        phone.waitFor("10 s of walking", () -> System.currentTimeMillis() > end);
        int seen = uploads.received().size();
        say("After 10 s, resets the localizer: the sensors stop, CompressAndUploadService zips the run and uploads it");
        run.flush();
        phone.waitFor("the run at the upload server", () -> uploads.received().size() > seen);
        printReceived(seen);
        File uploaded = new File(new StoragePaths(app).demoUploadDir(), "uploaded");
        phone.waitFor("the run in uploaded", () -> uploaded.list().length == 1);
        Set<String> zipped = new TreeSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploads.received().get(seen).bytes))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                zipped.add(entry.getName());
                say("    " + entry.getName() + ", " + zip.readAllBytes().length + " bytes");
            }
        }
        say("The zip holds the run's files: " + zipped.equals(files) + "; the phone moved it to uploaded: "
                + String.join(", ", uploaded.list()));
        say("Notifications: " + notifications());
    }

    @Test
    public void sdk3b_archiveAndUploadFolders() throws Exception {
        newUploadPhone();
        File survey = folderOfFiles("survey", "notes.txt", "photo.jpg");
        File outbox = new File(app.getExternalFilesDir(null), "outbox");
        say("Starts DataArchiver on the folder " + survey.getName() + " (" + String.join(", ", survey.list())
                + "), to be uploaded from " + outbox.getName());
        int seen = uploads.received().size();
        app.startService(new Intent(app, DataArchiver.class)
                .putExtra("shouldNotifyUser", true)
                .putExtra("dataDir", survey.getPath())
                .putExtra("shouldUpload", true)
                .putExtra("uploadDir", outbox.getPath())
                .putExtra("uploadUrl", UPLOAD_URL));
        phone.waitFor("the archive at the server", () -> uploads.received().size() == seen + 1);
        printReceived(seen);
        phone.waitFor("the uploaded zip deleted", () -> outbox.list().length == 0);
        say("DataArchiver zipped it and started DataUploader, which deleted the zip from " + outbox.getName() + " once sent");
        File logs = folderOfFiles("logs", "a.log", "b.log", "c.txt");
        say("Starts DataUploader on the folder " + logs.getName() + " (" + String.join(", ", logs.list()) + ") for its .log files");
        app.startService(new Intent(app, DataUploader.class)
                .putExtra("notifyUser", true)
                .putExtra("uploadDir", logs.getPath())
                .putExtra("uploadFileExtension", ".log")
                .putExtra("uploadUrl", UPLOAD_URL));
        phone.waitFor("both logs sent and deleted", () -> logs.list().length == 1);
        printReceived(seen + 1);
        say("Left in " + logs.getName() + ": " + String.join(", ", logs.list()));
    }

    @Test
    public void sdk3c_uploadScreens() throws Exception {
        newUploadPhone();
        DataUploadDb db = new DataUploadDb(app, new StoragePaths(app).demoUploadDir().getPath(), UPLOAD_URL, true);
        say("Three runs of the venue in the phone's upload database: one kept on the phone (CompressOnlyService),");
        say("one uploaded, and one queued while the phone is offline");
        MapRunFactory saved = new MapRunFactory(app, Venue.GROUND.id, Venue.GROUP_ID, MapKind.DEMO, db);
        Intent store = new Intent(app, CompressOnlyService.class);
        db.writeToIntent(store);
        app.startService(store.putExtra("srcDir", saved.getDirectory()));
        phone.waitFor("the saved run", () -> db.listNotUploadedFiles().size() == 1);
        Thread.sleep(1000); // a run folder is named by the second
        new MapRunFactory(app, Venue.FIRST.id, Venue.GROUP_ID, MapKind.DEMO, db).submit();
        phone.waitFor("the uploaded run", () -> db.listUploadedFiles().size() == 1);
        Thread.sleep(1000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new MapRunFactory(app, Venue.GROUND.id, Venue.GROUP_ID, MapKind.DEMO, db).submit();
        phone.waitFor("the queued run", () -> notifications().contains("Queued "));
        say("Notifications: " + notifications());

        Intent intent = new Intent(app, DatarunUploadActivity.class);
        db.writeToIntent(intent);
        DatarunUploadActivity tabs = (DatarunUploadActivity) phone.open(intent);
        List<String> labels = new ArrayList<>();
        for (TabHost.TabSpec spec; (spec = shadowOf(tabs.getTabHost()).getSpecByTag("tag" + labels.size())) != null; ) {
            ShadowTabHost.ShadowTabSpec indicator = Shadow.extract(spec);
            labels.add(indicator.getIndicatorLabel() + (indicator.getIndicatorIcon() == null ? "" : " (with its icon)"));
        }
        say("DatarunUploadActivity opens with the tabs " + String.join(", ", labels));
        for (int tab = 0; tab < labels.size(); tab++) {
            tabs.getTabHost().setCurrentTab(tab);
            phone.step();
            ListView list = ((ListActivity) tabs.getCurrentActivity()).getListView();
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(com.daltato.resources.R.id.datarun_name)).getText().toString());
            say("Tab " + labels.get(tab) + " lists " + rows);
            shot(tabs, "sdk3-0" + (tab + 1) + "-" + labels.get(tab).split(" ")[0].toLowerCase());
        }
        tabs.getTabHost().setCurrentTab(0);
        say("The phone is online again: the queued run is uploaded within the uploader's 30 s wait");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (long until = System.currentTimeMillis() + 45000; !db.listUploadFiles().isEmpty() && System.currentTimeMillis() < until; ) {
            phone.step();
            Thread.sleep(50);
        }
        DataUploadDbListActivity uploadTab = (DataUploadDbListActivity) tabs.getCurrentActivity();
        say("The Uploaded tab still lists " + uploadTab.getListView().getCount() + "; its menu:");
        Menu menu = new RoboMenu(uploadTab);
        uploadTab.onCreateOptionsMenu(menu);
        say("  " + menu.getItem(0).getTitle() + "; chosen");
        uploadTab.onOptionsItemSelected(menu.findItem(com.daltato.resources.R.id.refresh));
        say("The Uploaded tab lists " + uploadTab.getListView().getCount() + " (the tab lists the upload queue)");
        shot(tabs, "sdk3-04-refreshed");
        tabs.getTabHost().setCurrentTab(2);
        say("All lists " + ((ListActivity) tabs.getCurrentActivity()).getListView().getCount());
        shot(tabs, "sdk3-05-all-refreshed");
    }

    /** The upload server runs; a new phone. */
    private void newUploadPhone() throws Exception {
        newPhone();
        if (uploads == null) uploads = UploadServer.start();
        say("");
    }

    private File folderOfFiles(String name, String... files) throws Exception {
        File folder = new File(app.getExternalFilesDir(null), name);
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
        for (UploadServer.Received file : received.subList(from, received.size())) {
            say("The upload server received " + file.name + " (" + file.bytes.length + " bytes)");
        }
    }

    /** The screen, as target/screenshots/<name>.png. */
    private void shot(Activity activity, String name) throws Exception {
        phone.step();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File(System.getProperty("launch.out", "target/screenshots"), name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("  screenshot " + file);
    }

    /** The titles of the phone's notifications. */
    private String notifications() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(String.valueOf(notification.tickerText));
        }
        return String.join("; ", titles);
    }
}
