package com.brirefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daltato.activity.ListSelectorActivity;
import com.daltato.activity.LoadingActivity;
import com.daltato.activity.LocationGroupSelectorActivity;
import com.daltato.activity.LocationSelector;
import com.daltato.activity.LoginActivity;
import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.loader.LocationLoader;
import com.daltato.resource.DiskResourceSource;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.resources.ResourceIds;
import com.daltato.service.activity.LocalizerPreferencesActivity;
import com.daltato.settings.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.Local;
import login.LoginServer;
import maps.MapServer;
import maps.Venue;
import messaging.MessagingServer;
import phone.Phone;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchSdk {
    private static final File OUT = new File(System.getProperty("launch.out", "target/screenshots"));
    private static MapServer maps;
    private static LoginServer logins;

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;

    @AfterClass
    public static void stopServers() {
        Local.stop();
    }

    /** The map server and the login server run; a phone (an unstarted messaging server as its carrier). */
    private void newPhone() throws Exception {
        if (maps == null) {
            maps = MapServer.start();
        }
        if (logins == null) {
            logins = LoginServer.start().addAccount("demo", "indoor42");
        }
        phone = new Phone(app, new MessagingServer("15550100", Map.of()), "15145550123", "302");
    }

    private static void say(String what) {
        System.out.println(what.isEmpty() ? "" : "LaunchSdk: " + what);
    }

    /** The screen, as target/screenshots/<name>.png. */
    private void shot(Activity activity, String name) throws Exception {
        File file = new File(OUT, name + ".png");
        phone.screenshot(activity, file);
        say("  screenshot " + file);
    }

    @Test
    public void sdk2a_loginScreen() throws Exception {
        newPhone();
        say("");
        say("SDK screens: the login screen, against the login server (account \"demo\")");
        Intent login = new Intent(app, LoginActivity.class).putExtra("nextclass", LocalizerPreferencesActivity.class);
        Activity screen = phone.open(login);
        shot(screen, "sdk-01-login");
        type(screen, ResourceIds.Id.usernameField, "demo");
        type(screen, ResourceIds.Id.passwordField, "guess");
        screen.findViewById(ResourceIds.Id.loginButton).performClick();
        phone.waitFor("the refusal", () -> "Login Failed: Could not verify credentials".equals(ShadowToast.getTextOfLatestToast()));
        say("A wrong password: the server answers \"Login failed\", the screen says \"" + ShadowToast.getTextOfLatestToast() + "\"");
        shot(screen, "sdk-02-login-refused");
        ((EditText) screen.findViewById(ResourceIds.Id.passwordField)).setText("");
        type(screen, ResourceIds.Id.passwordField, "indoor42");
        screen.findViewById(ResourceIds.Id.loginButton).performClick();
        phone.waitFor("the next screen", () -> screen.isFinishing());
        phone.started(LocalizerPreferencesActivity.class.getName());
        say("The right one: logged in (the server's log-ins: " + logins.loggedIn() + "); the screen saves the credentials and starts its nextclass, "
                + LocalizerPreferencesActivity.class.getSimpleName());
        Activity again = phone.open(login);
        phone.waitFor("the saved log-in", again::isFinishing);
        phone.started(LocalizerPreferencesActivity.class.getName());
        say("Opened again, it logs in with the saved credentials by itself (log-ins: " + logins.loggedIn() + ")");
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
        File base = new StoragePaths(app).baseDir();
        ResourceStore store = new ResourceStore(base, null);
        MapDataDownloader downloader = new MapDataDownloader(store,
                store.new RemoteDownloader("http://maps.example/static/v3/base.local/"),
                new ResourceLoader(new DiskResourceSource(base)));
        Activity host = phone.open(new Intent(app, Activity.class));
        List<String> loaded = new ArrayList<>();
        new LocationLoader(downloader, host, Venue.GROUP_ID, (configs, set) -> {
            for (LocationConfiguration config : configs) loaded.add(config.id + " (" + config.description + ")");
        }).start();
        Activity loading = phone.open(LoadingActivity.class);
        shot(loading, "sdk-03-loading");
        say("LocationLoader for \"" + Venue.GROUP_ID + "\": LoadingActivity shows \""
                + ((TextView) loading.findViewById(ResourceIds.Id.loadTitle)).getText() + "\" and the download's states");
        phone.waitFor("the locations", () -> !loaded.isEmpty());
        say("Loaded (" + maps.requests().size() + " files from the map server); the usable locations: " + loaded);

        LocationSelector selector = new LocationSelector(downloader, List.of(downloader.getGroup(Venue.GROUP_ID)));
        LocationGroupSelectorActivity.picker = selector;
        ListSelectorActivity.start(host, new ListSelectorActivity.SelectionList<>(List.of(Venue.GROUP_NAME)), 1,
                LocationGroupSelectorActivity.class);
        Activity groups = phone.open(LocationGroupSelectorActivity.class);
        shot(groups, "sdk-04-group-picker");
        say("The group picker lists " + items(groups));
        shadowOf(((ListActivity) groups).getListView()).performItemClick(0);
        phone.open(LoadingActivity.class);
        Activity locations = phone.open(ListSelectorActivity.class);
        shot(locations, "sdk-05-location-picker");
        say("Picked the group: its locations load, and the picker lists " + items(locations));
        shadowOf(((ListActivity) locations).getListView()).performItemClick(2);
        phone.waitFor("the choice", () -> groups.isFinishing());
        phone.step();
        say("Picked the second location: the selector's choice is " + selector.getLocationUniverse().label());
    }

    /** The rows a list screen shows. */
    private static List<String> items(Activity list) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = ((ListActivity) list).getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private void type(Activity activity, int field, String text) {
        activity.findViewById(field).requestFocus();
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(event);
        }
        phone.step();
    }
}
