/*
 * Drives the app's first-run journeys as JUnit tests under Robolectric; each test starts from a
 * fresh Phone and follows one path through sign-up and the screens after it. Tests run in name
 * order, so path1 builds the single static MessagingServer that newPhone starts again for every
 * later test, and the static users counter keeps each friendsMap call on new numbers. Within a
 * test, the fields phone, user, friend and map carry state between helpers: friendsMap fills user
 * and friend, restart and pageAgain replace map, and the input helpers end by stepping the phone.
 * Every step is printed through say and captured through shot. switchOff closes the phone after
 * each test, and stopServers stops the live and local servers once all tests have run.
 */
package com.brirefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirefen.android.live.LiveAsyncTask;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.ContactBean;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.EchoStore;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.registration2.activity.InputNumberActivity;
import com.brirefen.android.registration2.activity.InputSmsCodeActivity;
import com.brirefen.android.registration2.activity.OOBEActivity;
import com.brirefen.android.registration2.activity.ProfileActivity;
import com.brirefen.android.sync.syncadapter.ContactsSyncHelper;
import com.brirefen.android.ui.FriendsLocationOverlay;
import com.brirefen.android.ui.contacts.ContactsActivity;
import com.brirefen.android.ui.friends.FriendsFindActivity;
import com.brirefen.android.ui.friends.InboxActivity;
import com.brirefen.android.ui.person.LiveSeekBar;
import com.brirefen.android.ui.person.PersonChatActivity;
import com.brirefen.android.ui.person.PersonFindActivity;
import com.brirefen.android.ui.person.PersonMeetActivity;
import com.brirefen.android.ui.person.PersonTabActivity;
import com.brirefen.android.ui.popup.DialogActivity;
import com.brirefen.android.ui.popup.EchoFlashActivity;
import com.brirefen.android.ui.popup.UnreadEventsActivity;
import com.brirefen.android.ui.settings.SettingsTabActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.Logger;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.EchoMapView;
import com.brirefen.android.widget.TitleBar;
import com.brirefen.android.widget.utils.Settings;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import geo.GeoServer;
import jp.pioneer.mbg.pioneerkit.PioneerKit;
import live.LiveServer;
import local.Local;
import maps.MapServer;
import maps.Venue;
import messaging.Friend;
import messaging.MessagingServer;
import phone.Phone;
import phone.Walker;
import positioning.PositioningServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README, "Start"): mvn -B -q test -Dtest=LaunchApp. Not in the test suite (its name
 * matches none of surefire's includes). Starts the local servers and a phone, launches the
 * manifest's launcher activity under Robolectric on a phone-sized screen and drives a new user's
 * first run through both ways of registering, printing each step and writing screenshots to
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchApp {
    /**
     * The launch.out system property can redirect the output; without it the PNGs go to
     * target/screenshots, relative to the working directory.
     */
    private static final File OUT = new File(System.getProperty("launch.out", "target/screenshots"));
    /** The messaging server; it takes sign-up texts from phones in Canada (MCC 302). */
    private static MessagingServer server;

    /**
     * Robolectric's application for this test; the test uses it for string resources, the package
     * manager, the notification service and the database files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test's newPhone creates it; switchOff closes it. Almost every helper acts through it
     * and calls its step after an action.
     */
    private Phone phone;
    /** Path 3 on: the user on the friends map (international digits) and a friend on the server. */
    private String user;
    /**
     * friendsMap registers it, and paths that skip friendsMap register one by hand. It is built on
     * phone.network, so its shares and chats reach the server this phone uses.
     */
    private Friend friend;
    /**
     * Static, so the count carries across tests. friendsMap numbers the user with 50000 plus its
     * old value and the friend with 60000 plus its new value: the first call gives suffixes 50000
     * and 60001, the second 50001 and 60002.
     */
    private static int users;
    /** Path 4: the friends map under the person page. */
    private Activity map;

    /** Each path's phone is switched off at its end, so its screens hold nothing in the next. */
    @After
    public void switchOff() {
        // JUnit makes a new instance for each test, so phone is still null when a test fails
        // before newPhone runs.
        if (phone != null) phone.close();
    }

    /**
     * The servers are static and shared by every test, so they are stopped once, after the last
     * test, rather than per test.
     */
    @AfterClass
    public static void stopServers() throws InterruptedException {
        LiveServer.shutdown();
        Local.stop();
    }

    @Test
    public void path1_signUpByTextingTheServer() throws Exception {
        // The MCC 302 SIM matches the country key newPhone gives the MessagingServer, so this user
        // signs up by texting the server and never sees the number screen.
        newPhone("Path 1: a new user on a phone in Canada (+1 514 555 0123, MCC 302)", "15145550123", "302");
        say("The server is down at first: starts the app");
        // newPhone has just started the server. Stopping it here makes the launcher's first
        // request fail, which brings up the error dialog this path shows.
        Local.stop();
        Activity launcher = phone.open(launchIntent());
        // getLatestDialog is null until some dialog has been made, so the null check comes before
        // isShowing.
        phone.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        say("The launcher cannot reach the server and shows the error with Retry");
        shot(launcher, "path1-00-server-down");
        // The server has to be up before Retry is tapped; otherwise the retried request would fail
        // like the first one.
        server.start();
        say("The server is up again; taps Retry");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The launcher that is already open is passed in, so profileScreen does not start the app
        // a second time.
        Activity profile = profileScreen("path1", "Ada Lovelace", launcher);
        say("Taps the photo: the photo menu opens");
        profile.findViewById(R.id.userPhoto).performClick();
        // The step lets the photo menu appear before the screenshot is taken.
        phone.step();
        shot(profile, "path1-04-photo-menu");
        say("Chooses \"" + app.getString(R.string.from_gallery) + "\" and picks a picture in the gallery");
        // The menu item is matched by the same string resource the app shows, so a change of
        // wording does not break the match.
        chooseInDialog(app.getString(R.string.from_gallery));
        phone.pickPicture();
        shot(profile, "path1-05-profile-filled");
        say("Taps Continue: the server answered Available, so the phone texts the server and the welcome screens show");
        // click finds the button by its visible label, which is resolved from the string resource.
        click(profile, R.string.registration_button_continue_text);
        Activity welcome = phone.open(OOBEActivity.class);
        shot(welcome, "path1-06-welcome");
        say("The text reaches the server, which pushes to the phone; the app asks for its number and sets the photo");
        // The number has no leading plus; finishAtTheMap passes it to server.describe as is.
        finishAtTheMap("path1", "15145550123");
    }

    @Test
    public void path2a_signUpWithNumberAndTextedCode() throws Exception {
        // A SIM with MCC 234 has no entry in the server's sign-up map, so Continue leads to the
        // number screen.
        newPhone("Path 2: a new user on a phone in the United Kingdom (+44 7700 900123, MCC 234)", "447700900123", "234");
        signUpWithNumberAndTextedCode("path2", "Grace Hopper");
        finishAtTheMap("path2", "447700900123");
    }

    /** Path 2's sign-up on the new phone, from the launcher to the welcome screen. */
    private void signUpWithNumberAndTextedCode(String path, String name) throws Exception {
        // A null number leaves the field as the app filled it.
        Activity number = numberScreen(path, name, null);
        say("Taps the country: the country picker opens at the SIM's country");
        click(number, R.string.registration_change_country);
        shot(number, path + "-05-country-picker");
        // The item must equal the adapter item's String.valueOf exactly, country code in brackets
        // included.
        chooseInDialog("United Kingdom(+44)");
        say("Keeps the United Kingdom and the number the SIM knows; taps Next: the code screen asks the server");
        click(number, R.string.registration_button_next);
        Activity code = phone.open(InputSmsCodeActivity.class);
        shot(code, path + "-06-code");
        EditText field = code.findViewById(R.id.smsCode);
        // The test types nothing here. The wait ends when the app has filled the field from the
        // incoming text, and the code is then printed.
        phone.waitFor("the code from the text", () -> field.getText().length() > 0);
        say("The server texts a code; the app reads it from the SMS (\"" + field.getText() + "\") and signs up");
        shot(code, path + "-07-code-from-sms");
        // The path ends on the welcome screen; callers continue from there into the launcher.
        phone.open(OOBEActivity.class);
    }

    @Test
    public void path2b_signUpWithCodeTypedByHandAndCallBack() throws Exception {
        // The typed number differs from the SIM's number, so the code text goes to that other
        // number and this phone never reads it; the code has to be typed by hand.
        newPhone("Path 2, by hand: a new user in the United Kingdom (+44 7700 900456) signs up with their other number",
                "447700900456", "234");
        numberScreen("path2b", "Alan Turing", "7700900999");
        // numberScreen's screen was not kept, so the top activity is used instead.
        click(phone.top(), R.string.registration_button_next);
        Activity code = phone.open(InputSmsCodeActivity.class);
        EditText field = code.findViewById(R.id.smsCode);
        // lastHeard stays null until something reaches that number on the simulated network; the
        // first value is the texted code.
        phone.waitFor("the code text to the other phone", () -> phone.network.lastHeard("447700900999") != null);
        say("The code goes to the other phone (\"" + phone.network.lastHeard("447700900999") + "\"); types a wrong code first");
        // A made-up code is typed first so that the refusal can be shown.
        type(code, field, "abc000");
        shot(code, "path2b-05-wrong-code");
        click(code, R.string.registration_button_done);
        // The app shows a refusal by enabling the field again and clearing it, so the wait checks
        // both.
        phone.waitFor("the wrong code to be refused", () -> field.isEnabled() && field.getText().length() == 0);
        say("The server refuses it (Your_password_is_wrong): the field is cleared and shakes");
        shot(code, "path2b-06-refused");
        say("Waits 15 s: the call-back button shows; taps it");
        // idleFor moves the main looper's clock forward 15 s, which runs the delayed task that
        // shows the call-back button without waiting for real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        shot(code, "path2b-07-call-back");
        click(code, R.string.registration_callback_btn);
        // The text already heard is kept so that the wait below can tell when the call's words
        // replace it at that number.
        String texted = phone.network.lastHeard("447700900999");
        // lastHeard is not null here, because the earlier wait saw a text at this number.
        phone.waitFor("the call", () -> !phone.network.lastHeard("447700900999").equals(texted));
        String heard = phone.network.lastHeard("447700900999");
        say("The server calls the number: \"" + heard + "\"; the user types the code heard and taps Done");
        // The code is whatever follows " is ", with spaces removed; for example, a heard line
        // ending " is 4 8 1 2" gives "4812".
        type(code, field, heard.substring(heard.indexOf(" is ") + 4).replace(" ", ""));
        shot(code, "path2b-08-code-typed");
        click(code, R.string.registration_button_done);
        phone.open(OOBEActivity.class);
        // The account is under the other number that was typed, not under the SIM's number.
        finishAtTheMap("path2b", "447700900999");
    }

    @Test
    public void path2c_signUpWithAVoiceNumber() throws Exception {
        newPhone("Path 2c: a new user in the United Kingdom (+44 7700 900321) with the Voice app signs up with its number (+1 202 555 0142)",
                "447700900321", "234");
        // A package with this name is added to the shadow package manager, and with it the profile
        // screen shows the checkbox for a second number.
        PackageInfo voice = new PackageInfo();
        voice.packageName = "com.google.android.apps.googlevoice";
        shadowOf(app.getPackageManager()).installPackage(voice);
        Activity profile = profileScreen("path2c", "Katherine Johnson", null);
        // The checkbox is ticked before Continue, so the number screen opens with an empty field
        // instead of the SIM's number.
        profile.findViewById(R.id.gv_checkbox).performClick();
        say("The Voice app is installed, so the profile screen shows its checkbox; ticks it");
        shot(profile, "path2c-04-voice-ticked");
        click(profile, R.string.registration_button_continue_text);
        Activity number = phone.open(InputNumberActivity.class);
        EditText field = number.findViewById(R.id.phone_number);
        // text(View, int) reads from the number screen's own window, because this screen is not a
        // tabbed person page.
        say("Taps Continue: the number screen asks \"" + text(number.getWindow().getDecorView(), R.id.input_number_text) + "\" (country "
                + text(number.getWindow().getDecorView(), R.id.country_code) + ", the field empty: \"" + field.getText() + "\")");
        // The number is typed without its country code; the screen supplies the code from the
        // country shown.
        type(number, field, "2025550142");
        shot(number, "path2c-05-voice-number");
        click(number, R.string.registration_button_next);
        Activity code = phone.open(InputSmsCodeActivity.class);
        phone.waitFor("the code text to the Voice number", () -> phone.network.lastHeard("12025550142") != null);
        String texted = phone.network.lastHeard("12025550142");
        say("Types the number and taps Next: the server texts the code to the Voice number (\"" + texted + "\"); the user types it from the Voice app");
        // The code is taken to be the last space-separated word of the text the number received.
        type(code, code.findViewById(R.id.smsCode), texted.substring(texted.lastIndexOf(' ') + 1));
        shot(code, "path2c-06-code-typed");
        click(code, R.string.registration_button_done);
        phone.open(OOBEActivity.class);
        // The account is under the typed number with country code 1, not under the SIM's number.
        finishAtTheMap("path2c", "12025550142");
    }

    /** A new phone with a SIM; the messaging server runs; the app's static profile starts empty. */
    private void newPhone(String title, String number, String mcc) throws Exception {
        // The server is made only once, by the first test that runs; later tests reuse it and only
        // start it again.
        if (server == null) {
            server = new MessagingServer("15550100", Map.of("302", "1"));
        }
        // Started every time, because path1 and path5 call Local.stop during their runs.
        server.start();
        // A new phone: no photo file yet, and the app's static profile starts empty as in a new process.
        new File(Settings.ECHO_DIR, "my_photo.jpg").delete();
        Profile.setProfileName(null);
        phone = new Phone(app, server, number, mcc);
        // An empty line separates paths in the output; say prints just a newline for it.
        say("");
        say(title);
    }

    /** From the launcher (started here if not given) to a profile screen with the name typed. */
    private Activity profileScreen(String path, String name, Activity launcher) throws Exception {
        // With no launcher given, the app is started from its launch intent.
        if (launcher == null) {
            say("Starts the app");
            launcher = phone.open(launchIntent());
        }
        say("The launcher shows the splash, gets a push id and asks RegistrationTypeCheck");
        shot(launcher, path + "-01-splash");
        // The launcher moves on to the profile screen by itself; the test only waits for it and
        // takes it.
        Activity profile = phone.open(ProfileActivity.class);
        say("The profile screen opens");
        shot(profile, path + "-02-profile");
        // The head-unit warning appears only when the pioneer manager reports a connection (path7b
        // simulates one before the start). The test dismisses it with the dialog's positive
        // button.
        if (EchoApp.getInstance().getPioneerManager().isConnected()) {
            say("The phone is connected to the car head unit: the screen warns \"" + app.getString(R.string.registration_warning_appradio_connected)
                    + "\"; taps OK");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The step lets the dialog close before the name is typed into the field behind it.
            phone.step();
        }
        // The name goes in as key events, so any listeners on the field see it as typing.
        type(profile, profile.findViewById(R.id.usernameTextView), name);
        say("Types the name \"" + name + "\"");
        shot(profile, path + "-03-name");
        return profile;
    }

    /** Launch, profile, Continue: the number screen, with the number typed if one is given. */
    private Activity numberScreen(String path, String name, String typed) throws Exception {
        // Every call starts a new launch, because profileScreen gets no launcher.
        Activity profile = profileScreen(path, name, null);
        say("Taps Continue: the server takes no sign-up texts from there, so the number screen opens");
        click(profile, R.string.registration_button_continue_text);
        Activity number = phone.open(InputNumberActivity.class);
        if (typed != null) {
            EditText field = number.findViewById(R.id.phone_number);
            // The field is cleared first because the app may have filled it with the SIM's number,
            // and the typed keys would be added after that text.
            field.setText("");
            type(number, field, typed);
            say("Types the number " + typed);
        }
        // The screenshot is taken whether or not a number was typed, so every caller has its
        // -04-number image.
        shot(number, path + "-04-number");
        return number;
    }

    /** The welcome screens end in the launcher, which opens the map; so does a second start. */
    private void finishAtTheMap(String path, String number) throws Exception {
        // The welcome screens end in the launcher. The map is then checked among the intents the
        // phone has started, by its class name.
        phone.open(Launcher.class);
        phone.started("com.brirefen.android.ui.friends.FriendsFindActivity");
        say("Registered. The welcome screens end in the launcher, which finds the profile and opens the friends map");
        // The stored profile is printed to show what the phone kept after sign-up: name, full
        // number, code and push id.
        say("  the phone keeps: " + Profile.getProfileName() + ", +" + Profile.getFullPhoneNumber() + ", code " + Profile.getPassword()
                + ", push id " + Profile.getC2dmRegistrationId());
        // describe shows the server's own record for the number, so the two sides can be compared
        // in the output.
        say("  the server keeps: " + server.describe(number));
        // Starting the app a second time shows that the stored profile lets the launcher go
        // straight to the map.
        phone.open(launchIntent());
        phone.started("com.brirefen.android.ui.friends.FriendsFindActivity");
        say("A second start finds the profile and opens the friends map again (" + path + " done)");
    }

    private Intent launchIntent() {
        // The launch intent comes from the manifest, so the test does not hard-code the launcher
        // activity's class.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Types into a field as key events, as a keyboard does. */
    private void type(Activity activity, EditText field, String text) {
        // The field needs focus, or the key events dispatched to the activity would not reach it.
        field.requestFocus();
        // Each character becomes key events from the virtual keyboard's character map, so the
        // field receives typing as it would from a keyboard.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(event);
        }
        // The step lets text watchers and any work they start run before the caller checks the
        // screen.
        phone.step();
    }

    /** Taps the view showing that text. */
    private void click(Activity activity, int text) {
        // The label is resolved from the string resource and searched for in the activity's whole
        // view tree.
        View view = find(activity.getWindow().getDecorView(), app.getString(text));
        // The error names both the label and the activity, so a missing button can be traced in
        // the output.
        if (view == null) throw new AssertionError("No \"" + app.getString(text) + "\" on " + activity);
        view.performClick();
        // The step runs whatever the click started before the next action.
        phone.step();
    }

    private static View find(View view, String text) {
        // Only a shown TextView whose text is exactly equal matches. If it is not clickable, its
        // parent is returned instead; for example, a label inside a clickable row gives the row.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view.isClickable() ? view : (View) view.getParent();
        }
        // The search is depth-first in child order, so the first match wins when two views show
        // the same text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // null means no shown view has that text; click turns this into an AssertionError.
        return null;
    }

    /** Chooses an item of the list in the dialog on screen. */
    private void chooseInDialog(String item) {
        // The latest dialog is assumed to be an AlertDialog with a list, as the photo, country and
        // number menus are.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so both string items and objects with a
            // matching toString can be chosen.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // No row view is passed; the position and the adapter's id are enough for the item
                // listener.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                phone.step();
                return;
            }
        }
        // Failing loudly here stops the path at the missing menu item instead of at some later
        // screen.
        throw new AssertionError("No " + item + " in the dialog");
    }

    private static void say(String what) {
        // An empty string prints a bare blank line, without the prefix.
        System.out.println(what.isEmpty() ? "" : "LaunchApp: " + what);
    }

    /** The screen, as target/screenshots/<name>.png. */
    private void shot(Activity activity, String name) throws Exception {
        // The file name is the step's name, for example path3-02-first-fix.png.
        File file = new File(OUT, name + ".png");
        phone.screenshot(activity, file);
        System.out.println("LaunchApp:   screenshot " + file);
    }

    @Test
    public void path3_friendsMapMessagesAndPopups() throws Exception {
        // friendsMap registers both the user and the friend, and returns the friends map after
        // sign-up.
        Activity map = friendsMap("path3");
        shot(map, "path3-01-welcome");
        say("First run: the map shows the welcome text (\"" + ((TextView) map.findViewById(R.id.empty_msg_welcome)).getText()
                + "\") and waits for a fix");
        // The fix goes in with an accuracy of 25; the map waits for such a fix before it centres.
        phone.gpsFix(51.5007, -0.1246, 25);
        // firstFix is null until the server has the user's first fix, which arrives through
        // RobotStart.
        phone.waitFor("RobotStart at the server", () -> server.firstFix(user) != null);
        say("The GPS gets a fix: the map centres on it at zoom 15 and the app sends RobotStart; the server keeps "
                + server.firstFix(user));
        shot(map, "path3-02-first-fix");

        // The friend's share and chat queue at the server for this user; the count printed next
        // shows them waiting.
        friend.shareLocation(user, 51.5033, -0.1196, 15);
        friend.chat(user, "I'm at the Eye, come over!");
        say(friend.name + " shares a location and sends a chat; " + server.waiting(user) + " messages wait at the server");
        say("The user goes back to the home screen and starts the app again: the map checks messages");
        // The map is finished and the app is launched again, so that the new map's check for
        // messages runs.
        map.finish();
        phone.step();
        phone.open(launchIntent());
        map = phone.open(FriendsFindActivity.class);
        // A waiting count of zero shows that the app both fetched the messages and acknowledged
        // them.
        phone.waitFor("the messages acknowledged", () -> server.waiting(user) == 0);
        TextView badge = map.findViewById(R.id.unread_count);
        // getLocations().get(0) is the only friend on the map at this point.
        say("CheckMessages2 fetched them, CheckMessagesReceived acknowledged them; " + friend.name + " is on the map at "
                + friendsOverlay(map).getLocations().get(0).getLatitude() + "," + friendsOverlay(map).getLocations().get(0).getLongitude()
                + " and the badge counts " + badge.getText() + " unread");
        View myLocation = map.findViewById(R.id.my_location_btn);
        // Two clicks, one for each zoom step described in the say line that follows.
        myLocation.performClick();
        myLocation.performClick();
        phone.step();
        say("Taps the my-location button twice: the map zooms to the user, then to the user and every friend");
        shot(map, "path3-03-friend-on-map");

        // Tapping the unread badge opens the unread list.
        badge.performClick();
        Activity unread = phone.open(UnreadEventsActivity.class);
        say("Taps the badge: the unread list opens");
        shot(unread, "path3-04-unread-list");
        ListView list = unread.findViewById(R.id.unread_events_list);
        // Row 0 is the friend's event, the only sender so far.
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.step();
        // The friend is not among the phone's contacts, so the popup activity opens instead of the
        // person page.
        Activity popup = phone.open(DialogActivity.class);
        say("Taps " + friend.name + "'s row: " + friend.name + " is not in the phone's contacts, so the add-to-contacts popup shows");
        shot(popup, "path3-05-add-to-contacts");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The popup was dismissed with its negative button; the step lets it close.
        phone.step();

        // A new chat queues at the server before the user opens the app again.
        friend.chat(user, "Are you coming?");
        say(friend.name + " sends another chat. The user opens the app and goes straight back to the home screen, "
                + "before the server's answer comes back (the server is held for that moment)");
        // The block holds the server object's lock while the app opens and goes home. The printed
        // step relies on this holding back the server's answer until the phone is at the home
        // screen.
        synchronized (server) {
            phone.open(launchIntent());
            phone.open(FriendsFindActivity.class);
            phone.home();
        }
        // The flash popup is opened by the answer that arrives after the lock is released.
        Activity flash = phone.open(EchoFlashActivity.class);
        say("The message arrives with the app in the background: the flash popup shows over the home screen");
        shot(flash, "path3-06-flash");
    }

    /** The user registered on the server and the app (path 2's sign-up on a new phone) is on the friends map; a friend is registered too. */
    private Activity friendsMap(String path) throws Exception {
        // Each call takes a new suffix from users; the first gives 50000.
        user = "4477009" + (50000 + users++);
        // substring(4) drops the leading "path", so "path3" is printed as "Path 3".
        newPhone("Path " + path.substring(4) + ": a new user (+" + user + ") on the friends map, and a friend", user, "234");
        // The "-signup" suffix keeps the sign-up's screenshots apart from this path's own.
        signUpWithNumberAndTextedCode(path + "-signup", "Grace Hopper");
        phone.open(Launcher.class);
        // users has already been incremented above, so the friend's suffix is one more than the
        // user's: 60001 for user suffix 50000.
        friend = new Friend(phone.network, "4477009" + (60000 + users), "Ada Lovelace").register();
        // The friend's photo is a plain red picture, so the marker on the map can be seen in the
        // screenshots.
        friend.setPhoto(Phone.picture(Color.rgb(0xC0, 0x39, 0x2B)));
        say("The welcome screens end in the launcher, which opens the friends map; the friend " + friend.name + " (+" + friend.number
                + ") signs up on the server with a photo");
        // The launcher opened above forwards to the friends map, which is returned to the caller.
        return phone.open(FriendsFindActivity.class);
    }

    private static FriendsLocationOverlay friendsOverlay(Activity map) {
        // The overlay is found by its type among the map view's overlays; the first one found is
        // returned.
        for (Overlay overlay : ((EchoMapView) map.findViewById(R.id.mapview)).getOverlays()) {
            if (overlay instanceof FriendsLocationOverlay) return (FriendsLocationOverlay) overlay;
        }
        throw new AssertionError("No friends overlay");
    }

    @Test
    public void path4_findShareAndLiveWithAFriend() throws Exception {
        map = friendsMap("path4");
        // The live server is launched with this test's messaging server before any live session is
        // suggested.
        LiveServer.launch(server);
        phone.gpsFix(51.5007, -0.1246, 25);
        friend.shareLocation(user, 51.5033, -0.1196, 15);
        say(friend.name + " shares where they are; the user starts the app again and the map checks messages");
        // The restart picks up the friend's share, so the friend appears on the new map.
        map = restart(map);
        // tapFriend takes the map screenshot before it taps, so path4-00-map shows where the photo
        // sits.
        Activity page = tapFriend(map, friend, "path4-00-map");
        settle();
        shot(page, "path4-01-find-tab");
        // The favourite flag is read back from the store in the next line, to show it was saved.
        page.findViewById(R.id.btn_favorite).performClick();
        say("Taps the star in the title: " + friend.name + " is a favourite (kept in the store: "
                + EchoApp.getInstance().getEchoStore().getEchoByNumber("+" + friend.number).isFavorite() + ")");

        // The button's label is read before the click, because the click changes it.
        say("Taps \"" + echoButton(page).getText() + "\": the request goes out (Where_Are_You)");
        echoButton(page).performClick();
        // One waiting message means the request is the first thing queued for the friend.
        phone.waitFor("the request at the server", () -> server.waiting(friend.number) == 1);
        say("  " + echoButton(page).getText() + "; " + friend.name + " has " + server.waiting(friend.number) + " message waiting");
        settle();
        shot(page, "path4-02-request-sent");
        // The friend answers with a share from another place; pageAgain picks it up.
        friend.shareLocation(user, 51.5079, -0.0877, 20);
        page = pageAgain("shares back from another place", page);
        say("  the Find tab shows " + text(page, R.id.location) + " " + text(page, R.id.time));
        shot(page, "path4-03-found");

        // The friend's question reaches the app through the restart inside pageAgain.
        friend.askLocation(user, 51.5079, -0.0877, 20);
        page = pageAgain("asks where the user is", page);
        say("  the Find tab shows \"" + text(page, R.id.find_title) + "\": " + text(page, R.id.find_description));
        shot(page, "path4-04-asked");
        echoButton(page).performClick();
        // The count reaches 2 because the friend has not yet fetched the earlier request.
        phone.waitFor("the location at the server", () -> server.waiting(friend.number) == 2);
        say("Taps \"" + app.getString(R.string.person_share_btn) + "\": the location goes to " + friend.name);
        settle();
        shot(page, "path4-05-shared");

        // The live bar sits in the current tab's activity, not in the tab host.
        LiveSeekBar bar = currentTab(page).findViewById(R.id.live_seekbar);
        // Sliding to 15 % of the track sets a short session; progressToMins turns the snapped
        // progress into minutes.
        slide(bar, 0.15f);
        say("Slides the live bar to " + bar.progressToMins(bar.getProgress()) + " minutes and taps \"" + echoButton(page).getText() + "\" (LiveViewSetup)");
        settle();
        shot(page, "path4-06-live-15-min");
        echoButton(page).performClick();
        // The third waiting message is the live suggestion.
        phone.waitFor("the suggestion at the server", () -> server.waiting(friend.number) == 3);
        // The accept carries the friend's position; the live service starts when the app receives
        // it.
        friend.setLive(user, "LiveView_Request_Accept", 51.5079, -0.0877, 20);
        page = pageAgain("accepts the live session (the accept starts the app's live service)", page);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification under LiveAsyncTask's id shows that the live service is
        // running.
        phone.waitFor("the live notification", () -> shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID) != null);
        // Four rounds: each moves the looper clock 1 s and sends both positions one step onward.
        // The user moves by +0.0004 in latitude and +0.0012 in longitude each round and the friend
        // by the same amounts the other way, so the two draw closer.
        for (int second = 0; second < 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            phone.gpsFix(51.5007 + second * 0.0004, -0.1246 + second * 0.0012, 10);
            friend.sendLive(51.5079 - second * 0.0004, -0.0877 - second * 0.0012, 10);
            // idleFor moves only the main looper's clock; the real sleep gives threads off that
            // looper time to exchange positions.
            Thread.sleep(1000);
            phone.step();
            // The friend's last position as the Find tab holds it, printed next to the user's own.
            Location seen = ((PersonFindActivity) currentTab(page)).getFriend().getLastLocationEvent().getVisibleLocation();
            say("  second " + (second + 1) + ": the user at " + LocationServiceHelper.getInstance().getLocation().getLatitude() + ","
                    + LocationServiceHelper.getInstance().getLocation().getLongitude() + ", " + friend.name + " seen at "
                    + seen.getLatitude() + "," + seen.getLongitude() + " (" + text(page, R.id.time) + ")");
        }
        // The notification is read again after the loop, so its text reflects the session's
        // progress.
        Notification live = shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID);
        say("The ongoing notification: \"" + live.extras.getCharSequence(Notification.EXTRA_TITLE) + "\", "
                + live.extras.getCharSequence(Notification.EXTRA_TEXT) + ", " + live.extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        settle();
        shot(page, "path4-07-live");

        say("Back on the map, taps the live indicator: the live sessions dialog lists the session");
        // page is assigned again further down, so the lambda below needs this effectively final
        // copy.
        Activity livePage = page;
        livePage.onBackPressed();
        // The back press only starts finishing the page; the wait makes sure it has happened
        // before the map is used.
        phone.waitFor("the person page closed", () -> livePage.isFinishing());
        phone.step();
        map.findViewById(R.id.live_indicator).performClick();
        phone.step();
        // The sessions dialog is kept so that the later invitation wait can tell it apart from the
        // new dialog.
        Dialog sessions = ShadowDialog.getLatestDialog();
        ListView list = sessions.findViewById(R.id.live_sessions_list);
        say("  " + list.getCount() + " session: " + text(list.getChildAt(0), R.id.name) + ", " + text(list.getChildAt(0), R.id.remaining_time));
        shot(map, "path4-08-live-sessions");
        // The delete button is inside the first session's row.
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        // Stopping takes effect at the server first and then closes the dialog; the wait needs
        // both.
        phone.waitFor("the stop at the server", () -> server.liveWith(user).isEmpty() && !sessions.isShowing());
        phone.waitFor("the live notification gone", () -> shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID) == null);
        say("Taps stop: the server stops the session (LiveViewStatusSet), the dialog closes and the notification goes");
        shot(map, "path4-09-live-stopped");

        // A friend is made directly in the store with a number the server has no account for.
        Echo stranger = new Echo();
        stranger.setNumber("+447700900777");
        stranger.setFullName("Charles Babbage");
        EchoApp.getInstance().getEchoStore().saveEcho(stranger);
        say("A contact the server does not know, " + stranger.getFullName() + " (+447700900777), is added as a friend; the user opens the page");
        // The person page is opened by an intent with the echoId extra, the id looked up through
        // EchoCache by number.
        page = phone.open(new Intent(app, PersonTabActivity.class).putExtra("echoId",
                EchoCache.getInstance().getEchoByPhoneNumber("+447700900777").getId()));
        echoButton(page).performClick();
        // The invitation text goes out from this phone to the stranger's number on the simulated
        // network.
        phone.waitFor("the invitation text", () -> phone.network.lastHeard("447700900777") != null);
        say("Taps Find: the server answers User_is_not_registered, and the app texts the invitation: \""
                + phone.network.lastHeard("447700900777") + "\"");
        settle();
        slide(currentTab(page).findViewById(R.id.live_seekbar), 0.15f);
        echoButton(page).performClick();
        // The sessions dialog may still be the latest one, so it is excluded when waiting for the
        // invitation dialog.
        phone.waitFor("the invitation dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != sessions);
        say("Suggests a live session: the server does not know the number, so the invitation dialog offers a text: \""
                + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() + "\"");
        settle();
        shot(page, "path4-10-invitation");
    }

    /** After the friend's step: the user starts the app again (the map checks messages) and opens the friend's page. */
    private Activity pageAgain(String step, Activity page) throws Exception {
        // The printed line states the friend's step and the user's reopening in one sentence.
        say(friend.name + " " + step + "; the user starts the app again and opens " + friend.name + "'s page");
        // restart finishes both the old page and the old map before the relaunch; the new map
        // replaces the field.
        map = restart(page, map);
        return personPage(map);
    }

    /** The friend's person page, opened by a tap on the friend on the map. */
    private Activity personPage(Activity map) throws Exception {
        // touchPhoto taps the friend's marker; the person page is then awaited.
        touchPhoto(map, friend);
        phone.step();
        Activity page = phone.open(PersonTabActivity.class);
        // settle lets the page's entry animations finish before the caller reads or captures it.
        settle();
        return page;
    }

    /**
     * The screen's animations end: their end handlers (UiUtils.onAnimationEnd, a thread that
     * sleeps for the animation) run, and the looper's clock moves on past the delayed fade-ins.
     */
    private void settle() throws InterruptedException {
        // Three rounds of a 400 ms real sleep and 700 ms of looper time: about 1.2 s real and 2.1
        // s on the looper in total.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            phone.step();
        }
    }

    /** The user goes home and starts the app again (the map checks messages): the new map. */
    private Activity restart(Activity... open) throws Exception {
        // Every screen passed in is finished, for example the person page and the map in
        // pageAgain.
        for (Activity activity : open) activity.finish();
        phone.step();
        phone.open(launchIntent());
        Activity map = phone.open(FriendsFindActivity.class);
        // With nothing waiting for the user, the wait ends at once.
        phone.waitFor("the messages acknowledged", () -> server.waiting(user) == 0);
        return map;
    }

    private static Activity currentTab(Activity page) {
        // The page must be a PersonTabActivity; the tab shown is its current activity.
        return ((PersonTabActivity) page).getCurrentActivity();
    }

    private static Button echoButton(Activity page) {
        // The main action button belongs to the tab shown; its label changes with the tab and
        // state.
        return currentTab(page).findViewById(R.id.echo_btn);
    }

    private static String text(View parent, int id) {
        // The view under that id must be a TextView, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        // Searches the current tab's window, not the page's own.
        return text(currentTab(page).getWindow().getDecorView(), id);
    }

    /** Slides the bar to that share of its length and lets go (the bar snaps to its step). */
    private void slide(SeekBar bar, float share) {
        // x is that share of the track inside the padding; for example, width 300 with padding 20
        // on each side and share 0.15 gives 20 + 260 × 0.15 = 59.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
        // The touch is on the bar's middle line, within the thumb's reach.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at a single point with one timestamp; each event is recycled after it
        // is dispatched.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        phone.step();
    }

    @Test
    public void path6_contactsAndInbox() throws Exception {
        map = friendsMap("path6");
        LiveServer.launch(server);
        phone.gpsFix(51.5007, -0.1246, 25);
        // The wait reads the private remoteSyncStatus field through reflection until it is 0, so
        // the phone book is filled only after that.
        phone.waitFor("the first run's contacts check", () -> (int) ReflectionHelpers.getField(ContactsSyncHelper.getInstance(), "remoteSyncStatus") == 0);
        // This second registered friend's suffix is 70000 plus the counter, which keeps it apart
        // from the user and the first friend.
        Friend charles = new Friend(phone.network, "4477009" + (70000 + users), "Charles Babbage").register();
        // The friend's number is written in national form: substring(2) drops the leading 44 and a
        // 0 goes in front, so the app has to match it to the international number.
        phone.phoneBook.add("Ada King", Color.rgb(0xD8, 0x5A, 0x3A), "0" + friend.number.substring(2));
        // The returned contact URI is kept for the later contact link from the contacts app.
        Uri bobContact = phone.phoneBook.add("Bob Smith", Color.rgb(0x6A, 0xB0, 0x4C), "07700 900777");
        // Two numbers, so that picking this contact makes the app ask which one to use.
        phone.phoneBook.add("Charles Babbage", 0, "020 7946 0018", "+" + charles.number);
        // A contact with no number, which the app answers with a toast when it is picked.
        phone.phoneBook.add("Mary Somerville", 0);
        say("The phone book: Ada King (" + friend.name + "'s number), Bob Smith, Charles Babbage (a home number and the mobile "
                + charles.name + " signed up with), Mary Somerville (no number)");
        say("A week later (the app's last contacts check is a week old): taps Add friend on the map");
        // The time is moved back 8 days (8 × 24 × 3600 × 1000 = 691,200,000 ms), more than a week,
        // so opening the contacts screen runs CheckContacts again.
        ContactsSyncHelper.getInstance().setRemoteSyncTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        Activity contacts = contacts(map);
        ListView list = contacts.findViewById(R.id.listview);
        // The wait ends when the friend's national-form entry carries the "(on Echo)" mark from
        // the server's answer.
        phone.waitFor("the contacts check", () -> rows(list).contains("Ada King (on Echo)"));
        say("The contacts screen lists the phone book; CheckContacts marks the contacts on Echo: " + rows(list));
        shot(contacts, "path6-01-contacts");
        contacts.findViewById(R.id.tab_echoecho).performClick();
        phone.step();
        say("The On Echo tab: " + rows(list));
        shot(contacts, "path6-02-on-echo");
        contacts.findViewById(R.id.tab_everyone).performClick();
        // The filter is typed as key events, so the list's filter runs as it would for a user.
        type(contacts, contacts.findViewById(R.id.filter), "b");
        say("Everyone again, filtered by \"b\" (a name or a word of it starts so): " + rows(list));
        shot(contacts, "path6-03-filter");
        ((EditText) contacts.findViewById(R.id.filter)).setText("");
        // The filter was cleared with setText; the step lets the full list come back before the
        // picks.
        phone.step();
        // This contact has no number, so no screen opens and only a toast follows.
        pick(list, "Mary Somerville");
        say("Picks Mary Somerville: a toast says \"" + ShadowToast.getTextOfLatestToast() + "\"");
        pick(list, "Charles Babbage");
        say("Picks Charles Babbage: the app asks which number");
        shot(contacts, "path6-04-which-number");
        // The mobile number is chosen, written with the plus as the dialog lists it.
        chooseInDialog("+" + charles.number);
        Activity page = phone.open(PersonTabActivity.class);
        say("Chooses +" + charles.number + ": the app keeps Charles as a friend and opens his person page; the friends are "
                + friendNames());
        shot(page, "path6-05-person-page");
        // back waits until the person page is no longer on top.
        back();

        contacts = contacts(map);
        // The name typed in the filter is what the insert screen receives when + is tapped.
        type(contacts, contacts.findViewById(R.id.filter), "Emmy Noether");
        say("Add friend again; types \"Emmy Noether\", who is not in the phone book, and taps + in the title");
        ((TitleBar) contacts.findViewById(R.id.title_bar)).getSettingsBtn().performClick();
        // The step lets the tap start the contacts app's insert screen.
        phone.step();
        // insertContact completes that insert with a number, standing in for the contacts app.
        phone.insertContact("07700 900888");
        ListView emmy = contacts.findViewById(R.id.listview);
        // The list refreshes from the phone book; the wait ends when the new name shows.
        phone.waitFor("the new contact", () -> rows(emmy).contains("Emmy Noether"));
        say("The contacts app's insert screen saves Emmy Noether with a number; back on the contacts screen: " + rows(emmy));
        shot(contacts, "path6-06-new-contact");
        back();

        // A raw-contact URI is built from the id at the end of the contact URI that phoneBook.add
        // returned.
        Uri bob = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, ContentUris.parseId(bobContact));
        say("The contacts app opens the app with Bob Smith's contact (" + bob + "): the launcher forwards it");
        // ACTION_VIEW with that URI, sent straight to the Launcher class as the contacts app would
        // send it.
        phone.open(new Intent(Intent.ACTION_VIEW, bob).setClass(app, Launcher.class));
        phone.open(FriendsFindActivity.class);
        phone.open(ContactsActivity.class);
        // The contacts screen takes the contact's only number and opens the person page without
        // asking.
        page = phone.open(PersonTabActivity.class);
        say("The map hands it to the contacts screen, which takes Bob's one number and opens his person page; the friends are "
                + friendNames());
        shot(page, "path6-07-contact-link");
        back();

        friend.askLocation(user, 51.5033, -0.1196, 15);
        charles.chat(user, "Hello from Charles");
        // The request and the chat both wait at the server until the restart fetches them.
        say(friend.name + " asks where the user is and " + charles.name + " sends a chat; the user starts the app again: the map checks messages");
        // The top activity is whatever the back presses left on screen; restart finishes it before
        // relaunching.
        map = restart(phone.top());
        Activity inbox = inbox(map);
        ListView rows = inbox.findViewById(R.id.listview);
        say("Taps Inbox: a row a friend, the newest first: " + inboxRows(rows));
        shot(inbox, "path6-08-inbox");
        // Rows carry the contact's name from the phone book, so the friend is found under the name
        // given in the phone book.
        View ada = inboxRow(rows, "Ada King");
        // The position comes from the row view, because the list may not start at position 0.
        rows.performItemClick(ada, rows.getPositionForView(ada), 0);
        phone.step();
        page = phone.open(PersonTabActivity.class);
        say("Taps Ada King's row (the phone book's name for " + friend.name + "): the inbox closes and the map opens her person page");
        shot(page, "path6-09-person-page");
        back();

        inbox = inbox(map);
        rows = inbox.findViewById(R.id.listview);
        // The reply button inside the friend's row answers the location request from the inbox.
        inboxRow(rows, "Ada King").findViewById(R.id.reply_btn).performClick();
        phone.step();
        page = phone.open(PersonTabActivity.class);
        // Greater than zero rather than equal, since the exact count depends on what was still
        // queued for the friend.
        phone.waitFor("the answer at the server", () -> server.waiting(friend.number) > 0);
        say("The inbox again; taps Reply on Ada King's location request: her person page opens and shares where the user is; "
                + server.waiting(friend.number) + " message waits for " + friend.name + " at the server");
        shot(page, "path6-10-reply");
        settle();
        slide(currentTab(page).findViewById(R.id.live_seekbar), 0.15f);
        // The label is kept before the click, because the click changes it.
        String suggest = echoButton(page).getText().toString();
        echoButton(page).performClick();
        // Two waiting messages: the shared location and the live suggestion.
        phone.waitFor("the live suggestion at the server", () -> server.waiting(friend.number) == 2);
        friend.setLive(user, "LiveView_Request_Accept", 51.5079, -0.0877, 20);
        back();
        map = restart(map);
        // The session has to be live at the server and in the app's cache before the inbox is
        // opened again.
        phone.waitFor("the live session", () -> server.liveWith(user).size() == 1 && EchoCache.getInstance().getActiveLiveEchoes().size() == 1);
        say("On her page the user slides the live bar and taps \"" + suggest + "\"; " + friend.name + " accepts, and the map has it: live with "
                + server.liveWith(user));

        inbox = inbox(map);
        rows = inbox.findViewById(R.id.listview);
        // A fast sideways swipe over the friend's row puts the row in edit mode.
        fling(rows, inboxRow(rows, "Ada King"));
        say("The inbox again: " + inboxRows(rows) + "; flings Ada King's row sideways: it is in edit mode and shows Delete");
        shot(inbox, "path6-11-edit-mode");
        inboxRow(rows, "Ada King").findViewById(R.id.delete_btn).performClick();
        // 700 ms of looper time lets the row's slide-away animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        phone.waitFor("the live session stopped at the server", () -> server.liveWith(user).isEmpty());
        say("Taps Delete: the live session stops (LiveViewStatusSet), the row slides away and Ada King is deleted; the inbox shows "
                + inboxRows(rows) + "; the friends are " + friendNames());
        shot(inbox, "path6-12-deleted");
        ((TitleBar) inbox.findViewById(R.id.title_bar)).getSettingsBtn().performClick();
        // The settings button in the inbox's title bar starts the settings; the check is among the
        // started intents.
        phone.step();
        phone.started(SettingsTabActivity.class.getName());
        // Add friend in the inbox closes the inbox and opens the contacts screen.
        inbox.findViewById(R.id.add_friend_btn).performClick();
        phone.step();
        ListView all = phone.open(ContactsActivity.class).findViewById(R.id.listview);
        // The wait ends when the contacts list has any rows.
        phone.waitFor("the contacts", () -> all.getAdapter().getCount() > 0);
        say("Settings in the inbox's title starts the settings; Add friend closes the inbox and opens the contacts screen: " + rows(all));
    }

    /** The back key on the screen on top, until it has gone. */
    private void back() {
        // The top activity is kept so the wait can tell when it has gone.
        Activity top = phone.top();
        top.onBackPressed();
        // onBackPressed may finish the activity later, so the wait checks what is on top instead
        // of returning at once.
        phone.waitFor("the back key", () -> phone.top() != top);
    }

    /** Taps Add friend on the map: the contacts screen. */
    private Activity contacts(Activity map) throws Exception {
        map.findViewById(R.id.add_friend_btn).performClick();
        Activity contacts = phone.open(ContactsActivity.class);
        // After 300 ms the content turns white and the title fades in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The step after the looper has moved on lets the fade-in's end take effect before the
        // screenshot.
        phone.step();
        return contacts;
    }

    /** Taps Inbox on the map: the inbox, its title and dimmed background shown. */
    private Activity inbox(Activity map) throws Exception {
        map.findViewById(R.id.inbox_btn).performClick();
        Activity inbox = phone.open(InboxActivity.class);
        // 500 ms of looper time covers the inbox's title and its dimmed background appearing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        phone.step();
        return inbox;
    }

    /** The inbox's rows: each friend's name and the type of the event shown. */
    private static String inboxRows(ListView list) {
        // Items that are not EchoEventHolder are skipped; a list with none gives an empty string.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (!(item instanceof EchoEventHolder)) continue;
            EchoEventHolder row = (EchoEventHolder) item;
            rows.append(rows.length() == 0 ? "" : ", ").append(row.echo.getFullName()).append(" (").append(row.event.getMessageType()).append(")");
        }
        return rows.toString();
    }

    /** The inbox row view of the friend with that name. */
    private static View inboxRow(ListView list, String name) {
        // Only rows that are laid out are searched: child i shows the item at firstVisiblePosition
        // + i, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof EchoEventHolder && name.equals(((EchoEventHolder) item).echo.getFullName())) return list.getChildAt(i);
        }
        throw new AssertionError("No row of " + name);
    }

    /** A quick sideways swipe across the row. */
    private void fling(ListView list, View row) {
        // Down at x 40, move to 140 after 10 ms, up at 240 after 20 ms: 200 px sideways in 20 ms,
        // along the row's middle line.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 240, y, 0));
        // The step lets the list react to the swipe before the screenshot.
        phone.step();
    }

    /** The rows of the contacts list as shown: the name, and whether the contact is on Echo. */
    private static String rows(ListView list) {
        // Every adapter item is cast to ContactBean, so this suits only the contacts lists.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContactBean contact = (ContactBean) list.getAdapter().getItem(i);
            rows.append(rows.length() == 0 ? "" : ", ").append(contact.getName()).append(contact.isEchoContact() ? " (on Echo)" : "");
        }
        return rows.toString();
    }

    /** Taps the contact of that name in the list. */
    private void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ContactBean) list.getAdapter().getItem(i)).getName())) {
                // No row view is given; the position also serves as the id.
                list.performItemClick(null, i, i);
                phone.step();
                return;
            }
        }
        throw new AssertionError("No " + name + " in the list");
    }

    private static String friendNames() {
        StringBuilder names = new StringBuilder();
        // The store's friends with their latest events, each printed as its name and number.
        for (Echo echo : EchoApp.getInstance().getEchoStore().getEchoesWithLatestEvents()) {
            names.append(names.length() == 0 ? "" : ", ").append(echo.getFullName()).append(" (").append(echo.getNumber()).append(")");
        }
        return names.toString();
    }

    @Test
    public void path5_chatAndMeetingPlaces() throws Exception {
        // GeoServer is started before friendsMap, so offsets and addresses are ready when the path
        // sets its positions.
        GeoServer.start();
        map = friendsMap("path5");
        // here and there are two GeoServer.offset points, with the friend's place some distance
        // from the user's.
        double[] here = GeoServer.offset(-40, -30), there = GeoServer.offset(150, 90);
        phone.gpsFix(here[0], here[1], 20);
        friend.shareLocation(user, there[0], there[1], 15);
        friend.chat(user, "Hi! Fancy a coffee near the harbour?");
        say(friend.name + " shares a location near the harbour and sends a chat; the user starts the app again");
        map = restart(map);
        shot(map, "path5-01-friend-on-map");

        say("Taps " + friend.name + " on the map: the person page opens");
        Activity person = personPage(map);
        // The chat tab's activity is cast, so the path can use its views.
        PersonChatActivity chat = (PersonChatActivity) showTab(person, R.id.tab_chat);
        ListView history = chat.findViewById(R.id.listview);
        // One row in the history: the friend's chat fetched by the restart.
        phone.waitFor("the chat history", () -> history.getCount() == 1);
        say("Taps Chat: \"" + row(history, 0) + "\"");
        shot(person, "path5-02-chat");

        EditText input = chat.findViewById(R.id.input_text);
        type(chat, input, "Yes! Where shall we meet?");
        // The keyboard's send action on the field sends the line without a tap on the send button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A row's text ends in its network status, so the wait is for status OK on the new line.
        phone.waitFor("the chat sent", () -> row(history, 1).endsWith("OK"));
        say("Types an answer and sends it from the keyboard; " + friend.name + " gets " + heardByFriend());
        shot(person, "path5-03-chat-sent");

        say("The server is down; types another line and taps Send");
        // With the local server stopped, the next send fails and the row ends in unexpected_error.
        Local.stop();
        type(chat, input, "I can be there at five");
        chat.findViewById(R.id.send_btn).performClick();
        phone.waitFor("the send to fail", () -> row(history, 2).endsWith("unexpected_error"));
        say("The message is not sent: its row says \"" + app.getString(R.string.chat_resend) + "\"");
        shot(person, "path5-04-chat-not-sent");
        server.start();
        // Both servers are started again after the Local.stop.
        GeoServer.start();
        // Tapping the failed row, position 2, sends it again.
        history.performItemClick(history.getChildAt(2), 2, 2);
        phone.waitFor("the chat sent again", () -> row(history, 2).endsWith("OK"));
        say("The server is up again; taps the row: it is sent again and " + friend.name + " gets " + heardByFriend());
        shot(person, "path5-05-chat-resent");

        friend.chat(user, "Great, you pick the place!");
        person = pageAgain("answers", person);
        chat = (PersonChatActivity) showTab(person, R.id.tab_chat);
        ListView again = chat.findViewById(R.id.listview);
        // Four rows: the friend's two chats and the user's two.
        phone.waitFor("the whole chat", () -> again.getCount() == 4);
        say("The chat, both ways: " + row(again, 0) + " / " + row(again, 1) + " / " + row(again, 2) + " / " + row(again, 3));
        shot(person, "path5-06-chat-both-ways");

        PersonMeetActivity meet = (PersonMeetActivity) showTab(person, R.id.tab_meet);
        say("Taps the Meet tab: no meeting place yet");
        shot(person, "path5-07-meet");
        // dropPin moves the meeting map onto the user's place and waits until the pin has an
        // address.
        EchoMapView meetMap = dropPin(meet, here);
        say("Moves the map to where they are and taps Drop pin: a pin at the map's centre, " + text(person, R.id.suggest_poi_address));
        shot(person, "path5-08-drop-pin");
        // The drop-pin button under the pin turns it into a place that can be suggested.
        meet.findViewById(R.id.drop_pin_btn).performClick();
        phone.step();
        say("Taps Drop pin under it: the pin can be suggested, and its tooltip shows this once (\""
                + app.getString(R.string.meet_custom_poi_tooltip) + "\")");
        shot(person, "path5-09-pin-dropped");
        meet.findViewById(R.id.coffee_tab).performClick();
        say("Taps Coffee: the app searches the places in view");
        // The search toast is hidden once the search has ended, so the wait looks for it no longer
        // being visible.
        phone.waitFor("the coffee places", () -> meet.findViewById(R.id.toast).getVisibility() != View.VISIBLE);
        shot(person, "path5-10-coffee-places");
        double[] roasters = GeoServer.offset(80, 50);
        // tapPlace taps the marker drawn at that offset among the coffee places found.
        tapPlace(meetMap, roasters);
        phone.waitFor("the place's panel", () -> meet.findViewById(R.id.meet_suggest_view).isShown());
        say("SearchMeetingPlace found them; taps Harbour Roasters: " + text(person, R.id.suggest_description) + ", "
                + text(person, R.id.suggest_poi_address));
        shot(person, "path5-11-coffee-place");
        type(meet, meet.findViewById(R.id.suggest_message), "At five?");
        meet.findViewById(R.id.suggest_btn).performClick();
        // The message id is 0 until the server takes the suggestion, so a non-zero id means it was
        // sent.
        phone.waitFor("the suggestion sent", () -> meet.getFriend().getLastPoiEvent().getMessageId() != 0);
        // The id is kept so that the friend's acceptance can refer to this suggestion.
        long suggestion = meet.getFriend().getLastPoiEvent().getMessageId();
        say("Types \"At five?\" and taps Suggest: the app waits for " + friend.name + "'s answer; " + friend.name + " gets "
                + heardByFriend());
        shot(person, "path5-12-suggested");

        friend.acceptPlace(user, suggestion);
        person = pageAgain("accepts", person);
        PersonMeetActivity accepted = (PersonMeetActivity) showTab(person, R.id.tab_meet);
        say("Accepted: " + text(person, R.id.route_description) + ", " + text(person, R.id.route_address));
        shot(person, "path5-13-accepted");
        accepted.findViewById(R.id.route_btn).performClick();
        phone.step();
        // started returns the recorded start for that action, whose first element is the intent
        // sent to the maps activity.
        Intent route = (Intent) phone.started("com.google.android.maps.MapsActivity")[0];
        say("Taps Route: the phone opens the maps app with " + route.getData());
        showTab(person, R.id.tab_chat);
        say("The chat shows the accepted place with its map");
        shot(person, "path5-14-chat-accepted-place");

        // Ignore first, then Accept, each on the page that droppedPin returns.
        person = droppedPin(person, "Ignore", "path5-15", "How about here?");
        person = droppedPin(person, "Accept", "path5-16", "Or here, by the lighthouse?");
        say("  the phone keeps for " + friend.name + ": " + EchoCache.getInstance().getEchoByPhoneNumber("+" + friend.number).getLastPoiEvent()
                .getMessageType());
        // placesAgain goes back through the chat to the Meet tab with the user's own place.
        placesAgain(person, here);
    }

    /** In the chat, a tap on the accepted place opens the Meet tab; there a search by name, and the user's own dropped pin suggested. */
    private void placesAgain(Activity person, double[] here) throws Exception {
        ListView rows = showTab(person, R.id.tab_chat).findViewById(R.id.listview);
        // The id of the friend's latest place event, which is the one the user accepted.
        long accepted = EchoCache.getInstance().getEchoByPhoneNumber("+" + friend.number).getLastPoiEvent().getId();
        // Every PoiEvent row with that id is clicked; chat rows are passed over.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof PoiEvent && ((PoiEvent) rows.getItemAtPosition(i)).getId() == accepted) {
                rows.performItemClick(null, i, i);
                phone.step();
            }
        }
        // The click in the chat switched the person page to its Meet tab.
        PersonMeetActivity meet = (PersonMeetActivity) currentTab(person);
        say("In the chat, taps the accepted place: the Meet tab opens at it: " + text(person, R.id.route_description));
        shot(person, "path5-17-chat-place-opens-meet");
        EchoMapView meetMap = meet.findViewById(R.id.mapview);
        // GeoPoint takes microdegrees: degrees × 1E6 cast to int, so 51.5 gives 51500000.
        meetMap.getController().setCenter(new GeoPoint((int) (here[0] * 1E6), (int) (here[1] * 1E6)));
        meet.findViewById(R.id.search_tab).performClick();
        phone.step();
        EditText query = meet.findViewById(R.id.search_edit_text);
        type(meet, query, "harbour");
        // The keyboard's search action starts the search by name.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // As with Coffee, the hidden toast marks the search's end.
        phone.waitFor("the places named so", () -> meet.findViewById(R.id.toast).getVisibility() != View.VISIBLE);
        say("Taps Search, types \"harbour\" and the keyboard's search key: SearchMeetingPlace (Custom) finds the places so named");
        shot(person, "path5-18-search-by-name");
        // The same offset as the coffee place, so the name search finds that venue again.
        tapPlace(meetMap, GeoServer.offset(80, 50));
        phone.waitFor("the place's panel", () -> meet.findViewById(R.id.meet_suggest_view).isShown());
        say("  taps the one found: " + text(person, R.id.suggest_description) + ", " + text(person, R.id.suggest_poi_address));
        shot(person, "path5-19-found-by-name");
        dropPin(meet, here);
        meet.findViewById(R.id.drop_pin_btn).performClick();
        phone.step();
        type(meet, meet.findViewById(R.id.suggest_message), "Or right here?");
        meet.findViewById(R.id.suggest_btn).performClick();
        // The latest place event must carry this message and an id from the server; the earlier
        // suggestion would fail the message check.
        phone.waitFor("the pin suggested", () -> "Or right here?".equals(meet.getFriend().getLastPoiEvent().getMessage())
                && meet.getFriend().getLastPoiEvent().getMessageId() != 0);
        say("Drops a pin at the map's centre (" + meet.getCurrentEvent().getLocationAddress() + "), types \"Or right here?\" and taps Suggest: "
                + friend.name + " gets " + heardByFriend());
        shot(person, "path5-20-own-pin-suggested");
    }

    /** The friend drops a pin near the venue and suggests it; the user opens it and taps Ignore or Accept. */
    private Activity droppedPin(Activity page, String answer, String shot, String message) throws Exception {
        // Ignore puts the pin at offset (-200, -120) and Accept at (260, 170), so the two
        // suggestions are at different places.
        double[] pin = GeoServer.offset(answer.equals("Ignore") ? -200 : 260, answer.equals("Ignore") ? -120 : 170);
        // The nearest address gives the street the friend's suggestion names.
        GeoServer.Address near = GeoServer.nearest(pin[0], pin[1]);
        // The id of the friend's suggestion; an acceptance must name it as its parent.
        long id = friend.suggestPlace(user, "Custom", "SimpleGeo", "", "Dropped pin", near.street(), pin[0], pin[1], message);
        Activity person = pageAgain("drops a pin by " + near.street() + " and suggests it: \"" + message + "\"", page);
        PersonMeetActivity meet = (PersonMeetActivity) showTab(person, R.id.tab_meet);
        say("The page opens at the suggestion: " + text(person, R.id.accept_description) + " " + text(person, R.id.accept_name_and_address));
        shot(person, shot + "-pin-suggested");
        // The button chosen by the answer: ignore_btn or accept_btn.
        meet.findViewById(answer.equals("Ignore") ? R.id.ignore_btn : R.id.accept_btn).performClick();
        if (answer.equals("Accept")) {
            // The acceptance is sent once the user's latest place event has the friend's
            // suggestion id as its parent.
            phone.waitFor("the acceptance sent", () -> meet.getFriend().getLastPoiEvent().getMessageParentId() == id);
            say("Taps Accept: " + friend.name + " gets " + heardByFriend() + "; the route panel shows");
        } else {
            phone.step();
            // Ignoring sends nothing; the event's flag is printed to show it was kept.
            say("Taps Ignore: the suggestion is put aside (ignored " + meet.getFriend().getLastPoiEvent().isIgnored() + ")");
        }
        shot(person, shot + "-pin-" + (answer.equals("Ignore") ? "ignored" : "accepted"));
        return person;
    }

    /** On the Meet tab: the map moved to that place at zoom 16, a tap on Drop pin; the pin's address looked up. */
    private EchoMapView dropPin(PersonMeetActivity meet, double[] place) {
        // The zoom is set before the centre; the point is given in microdegrees.
        EchoMapView meetMap = meet.findViewById(R.id.mapview);
        meetMap.getController().setZoom(16);
        meetMap.getController().setCenter(new GeoPoint((int) (place[0] * 1E6), (int) (place[1] * 1E6)));
        // The custom tab places the pin at the map's centre.
        meet.findViewById(R.id.custom_tab).performClick();
        // The address is null until the lookup for the pin comes back.
        phone.waitFor("the pin's address", () -> meet.getCurrentEvent().getLocationAddress() != null);
        return meetMap;
    }

    /** Taps a tab of the person page: the activity it shows. */
    private Activity showTab(Activity page, int tab) {
        page.findViewById(tab).performClick();
        // The step lets the tab switch before the new tab's activity is taken.
        phone.step();
        return currentTab(page);
    }

    /** Taps the place's marker on the meeting-place map. */
    private void tapPlace(EchoMapView map, double[] place) {
        // As in touchPhoto, the map is drawn once to an off-screen bitmap of its own size before
        // its pixels are used.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point point = map.locationToPixels(place[0], place[1]);
        // The touch is raised by half the marker bitmap's height; a 48 px marker, for example,
        // moves it 24 px up.
        int marker = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_poi_regular).getHeight();
        long now = SystemClock.uptimeMillis();
        float y = point.y - marker / 2f;
        // Down and up at one point, 50 ms apart: a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, y, 0));
        phone.step();
    }

    /** A chat row as the list holds it: what it says and its network status. */
    private static String row(ListView list, int position) {
        // Positions past the end give an empty string, so waits such as endsWith can poll before
        // the row exists.
        if (list.getCount() <= position) return "";
        Object event = list.getItemAtPosition(position);
        // Any row that is not a PoiEvent is cast to ChatEvent: place rows show their name and
        // message type, chat rows their text and network status.
        return event instanceof PoiEvent ? ((PoiEvent) event).getName() + " " + ((PoiEvent) event).getMessageType()
                : ((com.brirefen.android.model.ChatEvent) event).getMessage() + " " + ((com.brirefen.android.model.ChatEvent) event).getNetworkStatus();
    }

    /** What reached the friend's phone since last asked (CheckMessages2). */
    private String heardByFriend() throws Exception {
        // Messages are joined with commas; an empty answer gives an empty string.
        StringBuilder heard = new StringBuilder();
        for (org.ksoap2.serialization.SoapObject message : friend.checkMessages()) {
            // A Meeting_place_Accepted names its parent message; a Chat shows its Chat property;
            // any other type shows LocationName.
            String type = message.getPropertyAsString("MessageType");
            heard.append(heard.length() == 0 ? "" : ", ").append(type).append(type.equals("Meeting_place_Accepted")
                    ? " of message " + message.getPropertyAsString("MessageParentId")
                    : " \"" + message.getPropertyAsString(type.equals("Chat") ? "Chat" : "LocationName") + "\"");
        }
        return heard.toString();
    }

    @Test
    public void path7a_settingsProfileAndHelp() throws Exception {
        map = friendsMap("path7");
        // Logger.token keys the actions the app logged at the server during the first run.
        say("The first run logged these actions at the server (log token " + Logger.token + "): " + server.logged(Logger.token));
        phone.gpsFix(51.5007, -0.1246, 25);
        // The friend's share is 2.1 km from the user's fix, so the distance can be shown in miles
        // and later in km.
        friend.shareLocation(user, 51.5194, -0.1270, 15);
        say(friend.name + " shares where they are, 2.1 km away; the user starts the app again and opens " + friend.name + "'s page");
        map = restart(map);
        Activity page = personPage(map);
        say("  the Find tab shows " + text(page, R.id.time));
        // This first screenshot shows the distance unit before the settings change it.
        shot(page, "path7-01-person-page-miles");
        page.finish();
        phone.step();

        say("Back on the map, taps Settings on the title bar: the settings open on the Profile tab, the title fading in");
        // The settings button sits on the map's title bar.
        map.findViewById(R.id.settings_btn).performClick();
        Activity settings = phone.open(SettingsTabActivity.class);
        // 300 ms of looper time catches the settings while the title is still fading in; settle
        // then finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shot(settings, "path7-02-settings-opening");
        settle();
        shot(settings, "path7-03-settings");
        // The settings are an ActivityGroup; its current activity is the Profile tab.
        Activity profile = ((ActivityGroup) settings).getCurrentActivity();
        profile.findViewById(R.id.unit_km).performClick();
        EditText name = profile.findViewById(R.id.profile_name);
        // The name is cleared so that the typed keys replace it.
        name.setText("");
        type(profile, name, "Grace M. Hopper");
        say("Chooses kilometres and types the name \"Grace M. Hopper\"; taps the photo: the photo menu opens");
        profile.findViewById(R.id.profile_photo).performClick();
        shot(settings, "path7-04-photo-menu");
        say("Chooses \"" + app.getString(R.string.take_photo) + "\" and takes a photo with the camera (640x480)");
        chooseInDialog(app.getString(R.string.take_photo));
        // takePhoto plays the camera; the app then writes my_photo.jpg.
        phone.takePhoto();
        BitmapFactory.Options photo = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size of the saved photo, which is printed to show the
        // scaling.
        photo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Settings.ECHO_DIR + "my_photo.jpg", photo);
        say("The camera crops it square, as the app's extras ask; the app scales it to " + photo.outWidth + "x" + photo.outHeight + " and shows it");
        shot(settings, "path7-05-profile-changed");

        // The Help tab is found by its visible text.
        find(settings.getWindow().getDecorView(), "Help").performClick();
        phone.step();
        // After the tab switch the group's current activity is Help.
        Activity help = ((ActivityGroup) settings).getCurrentActivity();
        say("Taps the Help tab: it shows the version (\"" + ((TextView) help.findViewById(R.id.feedback_app_version)).getText() + "\")");
        shot(settings, "path7-06-help");
        help.findViewById(R.id.feedback_bug).performClick();
        // The mail intent is the started ACTION_SEND, read back for its address, subject and text.
        Intent mail = (Intent) phone.started(Intent.ACTION_SEND)[0];
        say("Taps \"" + app.getString(R.string.feedback_report_bug) + "\": the phone's mail app is asked for an e-mail to "
                + String.join(",", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)) + ", subject \"" + mail.getStringExtra(Intent.EXTRA_SUBJECT)
                + "\", text:\n" + mail.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?m)^", "LaunchApp:     "));
        // Help and Questions each start another ACTION_SEND; only the first line of each text is
        // printed.
        for (int item : new int[] { R.id.feedback_help, R.id.feedback_questions }) {
            help.findViewById(item).performClick();
            Intent asked = (Intent) phone.started(Intent.ACTION_SEND)[0];
            say("Taps \"" + ((TextView) help.findViewById(item)).getText() + "\": the mail app is asked for an e-mail to "
                    + String.join(",", asked.getStringArrayExtra(Intent.EXTRA_EMAIL)) + ", subject \"" + asked.getStringExtra(Intent.EXTRA_SUBJECT)
                    + "\", starting \"" + asked.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0] + "\"");
        }
        // Rate and Policy each start ACTION_VIEW; the URI of the latest one is printed.
        help.findViewById(R.id.feedback_rate).performClick();
        say("Taps \"" + app.getString(R.string.feedback_rate_app) + "\": the browser is asked for " + ((Intent) phone.started(Intent.ACTION_VIEW)[0]).getData());
        help.findViewById(R.id.feedback_policy).performClick();
        say("Taps \"" + app.getString(R.string.feedback_policy) + "\": the browser is asked for " + ((Intent) phone.started(Intent.ACTION_VIEW)[0]).getData());

        say("Taps Back: the settings fade out and close; the Profile tab sends the name (SetSMSName) and the photo (AvatarSet)");
        // The back button starts the fade-out; the screenshot catches it closing.
        settings.findViewById(R.id.back_btn).performClick();
        shot(settings, "path7-07-settings-closing");
        phone.waitFor("the name kept on the phone", () -> "Grace M. Hopper".equals(Profile.getProfileName()));
        // Two changes at the server: the name and the photo.
        phone.waitFor("the photo at the server", () -> server.changes(user).size() == 2);
        say("The server answered OK: the phone keeps the name \"" + Profile.getProfileName() + "\" and unit "
                + (Profile.getDistanceUnit() == Profile.UNIT_KM ? "km" : "miles") + "; the server's changes: " + server.changes(user));
        // Opening the page again shows the same distance in km.
        page = personPage(map);
        say("Opens " + friend.name + "'s page again: the Find tab shows " + text(page, R.id.time));
        shot(page, "path7-08-person-page-km");
    }

    @Test
    public void path7b_firstRunWithTheCarHeadUnitConnected() throws Exception {
        // The head-unit connection is simulated before sign-up, so profileScreen sees it and
        // dismisses the warning.
        PioneerKit.simulateConnection(true);
        // The map is not kept; phone.top() stands for it below.
        friendsMap("path7b");
        phone.step();
        say("The phone was connected to the car head unit (PioneerKit) before the start: the user signed up past the warning; "
                + "the map follows the unit: the screen turns to " + orientation());
        shot(phone.top(), "path7b-01-map-landscape");
        // GeoServer is started after sign-up in this path, before the offsets are used.
        GeoServer.start();
        double[] here = GeoServer.offset(-40, -30), there = GeoServer.offset(150, 90);
        phone.gpsFix(here[0], here[1], 20);
        friend.shareLocation(user, there[0], there[1], 15);
        friend.chat(user, "Driving? Text me when you park.");
        // The restart picks up the friend's share and chat.
        map = restart(phone.top());
        say(friend.name + " shares where they are and chats; the user starts the app again and taps " + friend.name + " on the map");
        Activity page = personPage(map);
        // In landscape the person page's title bar shows where the friend is.
        View title = ((PersonTabActivity) page).getTitleBar();
        // The location view is added to the title bar later, so the wait is for it to exist.
        phone.waitFor("the place in the title bar", () -> title.findViewById(R.id.location) != null);
        say("The person page in landscape: the Find tab's landscape controller, the title bar shows where " + friend.name + " is: "
                + text(title, R.id.location) + ", " + text(title, R.id.time));
        shot(page, "path7b-02-person-page");
        // The chat tab's history is awaited with one row, the friend's chat.
        ListView history = showTab(page, R.id.tab_chat).findViewById(R.id.listview);
        phone.waitFor("the chat history", () -> history.getCount() == 1);
        say("Taps Chat: the chat's title shows in the title bar; \"" + row(history, 0) + "\"");
        shot(page, "path7b-03-chat");
        PersonMeetActivity meet = (PersonMeetActivity) showTab(page, R.id.tab_meet);
        say("Taps Meet: the meeting-place map beside the landscape panels");
        shot(page, "path7b-04-meet");
        // The pin's name and address then appear in the title bar.
        dropPin(meet, here);
        settle();
        say("Taps Drop pin: the title bar shows the pin: " + text(title, R.id.poi_name) + ", " + text(title, R.id.poi_address));
        shot(page, "path7b-05-meet-pin");
        page.finish();
        phone.step();
        // The contacts screen opens over the landscape map.
        Activity contacts = contacts(phone.top());
        say("Back on the map, taps Add friend: the contacts' tabs are in the title bar (the add button hidden)");
        shot(contacts, "path7b-06-add-friend");
        contacts.finish();
        phone.step();
        // Ending the simulated connection turns the screen back; orientation() reads the result.
        PioneerKit.simulateConnection(false);
        phone.step();
        say("The unit disconnects: the screen turns back to " + orientation());
        shot(phone.top(), "path7b-07-map-portrait");
    }

    @Test
    public void path7c_fillFromTheSocialProfile() throws Exception {
        newPhone("Path 7c: a new user on a phone in the United Kingdom (+44 7700 900789) fills the profile from the social profile",
                "447700900789", "234");
        // A name is typed before the social-network button, so the path can show that it stays the
        // same.
        Activity profile = profileScreen("path7c", "Hedy", null);
        say("Taps \"" + app.getString(R.string.registration_facebook_button_text) + "\": the sign-in dialog of the social network opens");
        // The sign-in dialog is expected to show its error here.
        click(profile, R.string.registration_facebook_button_text);
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        say("  it shows the error \"" + shadowOf(signIn).getMessage() + "\"; the progress bar turns behind it");
        shot(profile, "path7c-04-sign-in-error");
        // OK ends the sign-in; the progress bar's state is then printed as found.
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.step();
        say("Taps OK: the sign-in ends in its error; the progress bar is "
                + (profile.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE ? "still shown" : "gone")
                + " and the name stays \"" + ((TextView) profile.findViewById(R.id.usernameTextView)).getText() + "\"");
        shot(profile, "path7c-05-after-sign-in-error");
    }

    @Test
    public void path7d_signedOutWhenTheServerRefusesThePassword() throws Exception {
        map = friendsMap("path7d");
        // The code the phone keeps is saved here for the printed comparison.
        String code = Profile.getPassword();
        map.finish();
        phone.step();
        // A Friend registered under the user's own number stands for a second phone signing up
        // with it, so the server's record changes.
        new Friend(phone.network, user, "Grace Hopper").register();
        say("The user has closed the app; the user's number signs up again from another phone: the server now keeps "
                + server.describe(user) + "; this phone still has code " + code);
        say("The user starts the app again: the map checks messages with the old code (CheckMessages2)");
        // The map checks messages with the old code, and the server refuses it.
        phone.open(launchIntent());
        phone.open(FriendsFindActivity.class);
        phone.open(Launcher.class);
        say("The server answers Your_password_is_wrong: WsCallbackWithPassword shows \"" + ShadowToast.getTextOfLatestToast()
                + "\", clears the profile (name \"" + Profile.getProfileName() + "\", code \"" + Profile.getPassword()
                + "\") and starts the launcher, which starts sign-up again");
        // The launcher starts sign-up again at the profile screen.
        Activity profile = phone.open(ProfileActivity.class);
        shot(profile, "path7d-01-sign-up-again");
    }

    @Test
    public void path7e_upgradeFromTheOldStore() throws Exception {
        // Fixed numbers are used, because this path does not call friendsMap.
        user = "447700940000";
        newPhone("Path 7e: a phone (+" + user + ") with the old version's store: a friend and two chats", user, "234");
        friend = new Friend(phone.network, "447700940001", "Ada Lovelace").register();
        Profile.setProfileName("Grace Hopper");
        Profile.setPassword("old123");
        // The profile is saved before the store is replaced, so it survives the restart of the
        // app.
        Profile.save();
        app.onTerminate();
        // onTerminate comes before the file is deleted, so a new file can be made in its place.
        app.deleteDatabase("echoecho.db");
        // The old database is opened directly, without the app's store.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("echoecho.db"), null);
        // The old tables are made by hand, with the column names spelled exactly as given.
        old.execSQL("CREATE TABLE echoes (_id INTEGER PRIMARY KEY, state TEXT, to_mobile_no TEXT, display_name TEXT, message_id INTEGER, "
                + "autoecho INTEGER, add_contact INTEGER, address TEXT, accuracy REAL, latitude REAL, longitue REAL, date_created INTEGER)");
        old.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, message_id INTEGER, message TEXT, type TEXT, date_created INTEGER, from_number TEXT)");
        old.execSQL("CREATE TABLE system (name TEXT)");
        old.execSQL("CREATE TABLE poi (name TEXT)");
        long now = System.currentTimeMillis();
        android.content.ContentValues echo = new android.content.ContentValues();
        // row holds name and value pairs; the loop puts row[i] as the column and the string of
        // row[i + 1] as its value, so message_id 41 becomes "41".
        Object[] row = { "state", "PAIRED", "to_mobile_no", "+" + friend.number, "display_name", friend.name, "message_id", 41L, "autoecho", 1,
            "add_contact", 1, "address", "Westminster Bridge", "accuracy", 15.0, "latitude", 51.5007, "longitue", -0.1218, "date_created", now - 60000 };
        for (int i = 0; i < row.length; i += 2) echo.put((String) row[i], String.valueOf(row[i + 1]));
        old.insert("echoes", null, echo);
        // The incoming chat's sender has no plus and the outgoing one has, so the upgrade sees
        // both forms of the number.
        String[][] chats = { { "chat_msg_incoming", friend.number, "Lunch tomorrow?" }, { "chat_msg_outgoing", "+" + friend.number, "Yes, at one" } };
        for (int i = 0; i < chats.length; i++) {
            android.content.ContentValues chat = new android.content.ContentValues();
            // Message ids 42 and 43, dated 50 s and 49 s before now.
            chat.put("message_id", 42 + i);
            chat.put("type", chats[i][0]);
            chat.put("from_number", chats[i][1]);
            chat.put("message", chats[i][2]);
            chat.put("date_created", now - 50000 + i * 1000);
            old.insert("events", null, chat);
        }
        // The file is marked as version 21; the app's store reads this when it opens the file.
        old.setVersion(21);
        old.close();
        say("The old version kept the profile \"" + Profile.getProfileName() + "\" and its store (version 21: echoes, events, system, poi): "
                + friend.name + " (+" + friend.number + ") and two chats. The new version starts (a new process): EchoStore upgrades it");
        // The app's echoStore field and EchoCache's static cache are cleared, so onCreate opens
        // the store anew as a new process would.
        ReflectionHelpers.setField(app, "echoStore", null);
        ReflectionHelpers.setStaticField(EchoCache.class, "cache", null);
        app.onCreate();
        EchoStore store = EchoApp.getInstance().getEchoStore();
        // The friend is looked up by number, then read again with its latest events.
        Echo kept = store.getEchoWithLatestEvents(store.getEchoByNumber("+" + friend.number).getId());
        say("  the store keeps " + friendNames() + ", favourite " + kept.isFavorite() + ", last place "
                + (kept.getLastLocationEvent() == null ? "none" : kept.getLastLocationEvent().getVisibleLocation().getAddress())
                + "; the profile's name is now \"" + Profile.getProfileName() + "\"");
        // The user signs up again; the old friend stays in the store.
        signUpWithNumberAndTextedCode("path7e", "Grace Hopper");
        phone.open(Launcher.class);
        Activity map = phone.open(FriendsFindActivity.class);
        say("The user signed up again; the map opens with " + friend.name + " from the old store");
        shot(map, "path7e-08-map");
        Activity page = personPage(map);
        ListView history = showTab(page, R.id.tab_chat).findViewById(R.id.listview);
        // Two history rows: the two chats written into the old store.
        phone.waitFor("the old chats", () -> history.getCount() == 2);
        say("Opens " + friend.name + "'s chat: \"" + row(history, 0) + "\" / \"" + row(history, 1) + "\"");
        shot(page, "path7e-09-old-chats");
    }

    private String orientation() {
        // Anything that is not landscape is reported as portrait.
        return app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    @Test
    public void path8_theVenueOnTheMapAndInASharedLocation() throws Exception {
        map = friendsMap("path8");
        // Both servers start after friendsMap, before the walk into the venue.
        PositioningServer.start();
        MapServer.start();
        Walker walker = new Walker(app);
        // The walker is attached to the phone, which uses it for the scans it gives the app.
        phone.walker = walker;
        say("The phone's carrier walks into " + Venue.GROUP_NAME + " (the positioning server lists its floors, the map server has their maps);"
                + " the GPS gives fixes there, and the app asks for recommendations near each");
        // The map's two info texts must both name the venue's group before the walk stops.
        walkUntil("the venue on the map", () -> text(map.getWindow().getDecorView(), R.id.nornedex_info).startsWith("WBS: " + Venue.GROUP_NAME)
                && text(map.getWindow().getDecorView(), R.id.wslam_info).startsWith("WFS: " + Venue.GROUP_NAME));
        say("  nornedex_info: " + text(map.getWindow().getDecorView(), R.id.nornedex_info));
        say("  wslam_info: " + text(map.getWindow().getDecorView(), R.id.wslam_info));
        say("  getBestAddress(): " + LocationServiceHelper.getInstance().getBestAddress());
        shot(map, "path8-01-in-the-venue");

        friend.askLocation(user, 51.5079, -0.0877, 20);
        say(friend.name + " asks where the user is; the user starts the app again and opens her page (she has shared no place, so"
                + " the map doesn't show her: the map's onEchoClicked opens it, as the inbox's row would after its contacts popup)");
        // The restart picks up the friend's question.
        map = restart(map);
        ((FriendsFindActivity) map).onEchoClicked(EchoCache.getInstance().getEchoByPhoneNumber("+" + friend.number));
        phone.step();
        Activity page = phone.open(PersonTabActivity.class);
        settle();
        // The walk goes on until the best address starts with the venue's group name, so the share
        // carries the venue.
        walkUntil("a fresh recommendation", () -> LocationServiceHelper.getInstance().getBestAddress().startsWith(Venue.GROUP_NAME));
        echoButton(page).performClick();
        phone.waitFor("the location at the server", () -> server.waiting(friend.number) == 1);
        say("Taps \"" + app.getString(R.string.person_share_btn) + "\": " + friend.name + " gets the location with IndoorVenue \""
                + friend.checkMessages().get(0).getPropertyAsString("IndoorVenue") + "\"");
        settle();
        shot(page, "path8-02-shared");
        page.finish();
        phone.step();

        // After leave, the scans hear none of the venue's access points.
        walker.leave();
        say("The carrier walks out of the venue: the scans hear none of its access points");
        // NONE in both texts and an empty best address mean the recommendation has expired.
        walkUntil("the texts fallen back", () -> text(map.getWindow().getDecorView(), R.id.nornedex_info).equals("WBS: NONE")
                && text(map.getWindow().getDecorView(), R.id.wslam_info).equals("WFS: NONE")
                && LocationServiceHelper.getInstance().getBestAddress().isEmpty());
        say("  nornedex_info: " + text(map.getWindow().getDecorView(), R.id.nornedex_info) + "; wslam_info: "
                + text(map.getWindow().getDecorView(), R.id.wslam_info) + "; getBestAddress(): \""
                + LocationServiceHelper.getInstance().getBestAddress() + "\" (the recommendation expired)");
        shot(map, "path8-03-walked-out");
    }

    /** The phone runs with a GPS fix at the venue every two seconds until the condition holds (60 s at most). */
    private void walkUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Every fix is at the middle of Venue.GROUND.
        double[] at = Venue.GROUND.latLon(Venue.WIDTH / 2, Venue.HEIGHT / 2);
        // next starts at 0, so the first round sends a fix at once.
        long end = System.currentTimeMillis() + 60000, next = 0;
        // The condition is checked every 20 ms; a fix goes out whenever next has passed, and next
        // then moves 2000 ms on.
        for (long now; !condition.getAsBoolean(); Thread.sleep(20)) {
            // More than 60 s of real time without the condition holding ends the path with an
            // error.
            if ((now = System.currentTimeMillis()) > end) throw new AssertionError("Timed out waiting for " + what);
            if (now >= next) {
                next = now + 2000;
                phone.gpsFix(at[0], at[1], 20);
            }
            // The step lets the app act on the latest fix and scans between checks.
            phone.step();
        }
    }

    @Test
    public void path9a_liveUntilWeMeet() throws Exception {
        // friendNearTheHarbour sets up the user, the friend, the live server and the friend's
        // share.
        double[] there = friendNearTheHarbour("path9a");
        say(friend.name + " shares where she is; the user starts the app again and the map checks messages");
        map = restart(map);
        Activity page = tapFriend(map, friend, "path9a-01-map");
        settle();
        LiveSeekBar bar = currentTab(page).findViewById(R.id.live_seekbar);
        // A share of 1 puts the bar at the end of its track: the longest setting.
        slide(bar, 1f);
        // The minutes are turned into milliseconds (× 60000) for getRemainingTime.
        say("Slides the live bar to its end (" + bar.progressToMins(bar.getProgress()) + " minutes: \""
                + UiUtils.getRemainingTime(bar.progressToMins(bar.getProgress()) * 60000L, true, null) + "\") and taps \""
                + echoButton(page).getText() + "\" (LiveViewSetup)");
        settle();
        shot(page, "path9a-02-until-we-meet");
        echoButton(page).performClick();
        // The live suggestion is the friend's only waiting message.
        phone.waitFor("the suggestion at the server", () -> server.waiting(friend.number) == 1);
        say("  the server holds: " + server.lives(user));
        friend.setLive(user, "LiveView_Request_Accept", there[0], there[1], 15);
        say(friend.name + " accepts; the user starts the app again and taps her on the map");
        // The restart finishes the page and the map and picks up the accept.
        map = restart(page, map);
        page = tapFriend(map, friend, "path9a-03-map");
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        phone.waitFor("the live notification", () -> shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID) != null);
        say("  the live service runs: \"" + notificationText(LiveAsyncTask.NOTIFICATION_ID) + "\"; the server holds: " + server.lives(user));
        // The fix is 0.00001° of latitude from the friend's spot, about 1.1 m, so the two are at
        // one spot.
        phone.gpsFix(there[0] + 0.00001, there[1], 10);
        friend.sendLive(there[0], there[1], 10);
        settle();
        shot(page, "path9a-04-together");
        say("The two come together (the user's fix and " + friend.name + "'s live position at one spot); the user goes to the home screen");
        // At the home screen, only the notifications show the meeting.
        phone.home();
        long start = System.currentTimeMillis();
        // Both waits read the notification with id 1113; the elapsed seconds are printed after
        // each.
        meetWait(there, "the warning", () -> notificationText(1113).startsWith("You're very close"));
        say("  after " + (System.currentTimeMillis() - start) / 1000 + " s in the meet zone: \"" + notificationText(1113) + "\"");
        // The stop needs the notification text to have changed and the server to hold no live
        // session for the user.
        meetWait(there, "the stop", () -> notificationText(1113).startsWith("Live with") && server.liveWith(user).isEmpty());
        say("  after " + (System.currentTimeMillis() - start) / 1000 + " s: \"" + notificationText(1113) + "\"; the server holds: "
                + server.lives(user) + "; the app's live sessions: " + EchoCache.getInstance().getActiveLiveEchoes().size());
        // The live service's own notification goes when the session ends.
        phone.waitFor("the live notification gone", () -> shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID) == null);
    }

    /** The title and text of the app's notification with that id ("" when none shows). */
    private String notificationText(int id) {
        // No notification with that id gives "".
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Adding "" turns the CharSequence into a String; a notification without EXTRA_TEXT gives
        // "null".
        return shown == null ? "" : shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "";
    }

    /** The phone runs in real time (the app's live loop and meet timer) with both still at one spot, until the condition holds (60 s at most). */
    private void meetWait(double[] at, String what, BooleanSupplier condition) throws Exception {
        // Unlike walkUntil, each round sends the friend's live position again and sleeps 500 ms of
        // real time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            friend.sendLive(at[0], at[1], 10);
            Thread.sleep(500);
            phone.step();
        }
    }

    /** Taps the friend's photo on the map (a touch at the marker's screen point, on the frame above its dot): the person page. */
    private Activity tapFriend(Activity map, Friend friend, String shot) throws Exception {
        // The map screenshot is taken before the tap, while the map is still in front.
        shot(map, shot);
        Point point = touchPhoto(map, friend);
        phone.step();
        Activity page = phone.open(PersonTabActivity.class);
        say("Taps " + friend.name + "'s photo on the map (screen point " + point.x + "," + point.y + "): the person page opens at the "
                + currentTab(page).getClass().getSimpleName());
        return page;
    }

    /** Touches the friend's photo on the map (drawn above the friend's place); the screen point touched. */
    private Point touchPhoto(Activity map, Friend friend) {
        EchoMapView view = map.findViewById(R.id.mapview);
        // The phone draws the map before the user sees it: the overlay places each photo where it draws it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch aims at the friend's last visible position from the cache.
        Location at = EchoCache.getInstance().getEchoByPhoneNumber("+" + friend.number).getLastLocationEvent().getVisibleLocation();
        Point point = view.locationToPixels(at.getLatitude(), at.getLongitude());
        // The point is moved 40 dp up; at this screen's xhdpi density of 2 that is 80 px.
        point.y -= (int) (40 * app.getResources().getDisplayMetrics().density);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point: a tap on the photo.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        return point;
    }

    @Test
    public void path9b_liveTheFriendSuggestsAndStops() throws Exception {
        double[] there = friendNearTheHarbour("path9b");
        // The friend suggests a 30-minute session; it reaches the app with the restart.
        friend.suggestLive(user, 30, there[0], there[1], 15);
        say(friend.name + " shares where she is and suggests a live session for 30 minutes (LiveViewSetup); the server holds: "
                + server.lives(user) + "; the user starts the app again");
        map = restart(map);
        Activity page = tapFriend(map, friend, "path9b-01-map");
        settle();
        say("  the Find tab shows \"" + text(page, R.id.find_title) + "\": " + text(page, R.id.find_description) + "; the button \""
                + echoButton(page).getText() + "\"");
        shot(page, "path9b-02-suggested");
        // The button accepts the friend's suggestion.
        echoButton(page).performClick();
        // One session at the server means the acceptance went through.
        phone.waitFor("the session at the server", () -> server.liveWith(user).size() == 1);
        phone.waitFor("the live notification", () -> !notificationText(LiveAsyncTask.NOTIFICATION_ID).isEmpty());
        say("Taps it (LiveViewStatusSet accept): the server holds " + server.lives(user) + "; the live notification: \""
                + notificationText(LiveAsyncTask.NOTIFICATION_ID) + "\"");
        settle();
        shot(page, "path9b-03-accepted");

        back();
        // The friend stops the session while the user is on the map.
        friend.setLive(user, "LiveView_Request_Stop", there[0], there[1], 15);
        say("Back on the map; " + friend.name + " stops the session (LiveView_Request_Stop); the server holds: " + server.lives(user));
        // The app drops the session without a restart; the wait needs both the notification gone
        // and an empty cache.
        phone.waitFor("the live notification gone", () -> notificationText(LiveAsyncTask.NOTIFICATION_ID).isEmpty()
                && EchoCache.getInstance().getActiveLiveEchoes().isEmpty());
        say("  the live server's next answer leaves her out: the app drops the session (no live notification, "
                + EchoCache.getInstance().getActiveLiveEchoes().size() + " live sessions)");
        // The friend's marker is tapped again to show the Find tab once the session has stopped.
        page = tapFriend(map, friend, "path9b-04-map");
        settle();
        say("  the Find tab shows \"" + text(page, R.id.location) + "\", \"" + text(page, R.id.time) + "\"");
        shot(page, "path9b-05-she-stopped");

        // A second suggestion, for 15 minutes, is answered from the inbox this time.
        friend.suggestLive(user, 15, there[0], there[1], 15);
        say(friend.name + " suggests another for 15 minutes; the user starts the app again and taps Inbox");
        map = restart(page, map);
        Activity inbox = inbox(map);
        ListView rows = inbox.findViewById(R.id.listview);
        // The reply button in the friend's row carries the accept label here.
        TextView accept = inboxRow(rows, friend.name).findViewById(R.id.reply_btn);
        say("  the inbox: " + inboxRows(rows) + "; her row offers \"" + accept.getText() + "\"");
        shot(inbox, "path9b-06-inbox");
        accept.performClick();
        phone.step();
        page = phone.open(PersonTabActivity.class);
        phone.waitFor("the session at the server", () -> server.liveWith(user).size() == 1);
        settle();
        say("Taps it: her person page opens and accepts; the server holds " + server.lives(user) + "; the button \""
                + echoButton(page).getText() + "\"");
        shot(page, "path9b-07-accepted-from-inbox");
        // The same button now stops the session that was just accepted.
        echoButton(page).performClick();
        phone.waitFor("the stop at the server", () -> server.liveWith(user).isEmpty());
        phone.waitFor("the live notification gone", () -> notificationText(LiveAsyncTask.NOTIFICATION_ID).isEmpty());
        settle();
        say("Taps it: the server holds " + server.lives(user) + "; the Find tab shows \"" + text(page, R.id.time)
                + "\"; the live notification has gone");
        shot(page, "path9b-08-stopped");
    }

    @Test
    public void path9c_openingTheAppFromItsNotifications() throws Exception {
        // The MCC 302 SIM signs up by text, as in path1.
        newPhone("Path 9c: a new user on a phone in Canada (+1 514 555 0188) signs up by text, the app in the background", "15145550188", "302");
        Activity profile = profileScreen("path9c-signup", "Alan Kay", null);
        click(profile, R.string.registration_button_continue_text);
        phone.open(OOBEActivity.class);
        say("Taps Continue: the welcome screens show while the phone texts the server; the user goes to the home screen");
        // The user leaves for the home screen while the sign-up text is still on its way.
        phone.home();
        // The sign-up notification has id 0.
        phone.waitFor("the sign-up notification", () -> !notificationText(0).isEmpty());
        say("  the sign-up finishes in the background: the notification \"" + notificationText(0)
                + "\" shows, and the welcome screens start the launcher");
        phone.open(Launcher.class);
        // The launcher moves on to the map; the path then goes home again before tapping the
        // notification.
        phone.open(FriendsFindActivity.class);
        phone.home();
        // Tapping the sign-up notification reopens the welcome screen with the finished extra.
        tapNotification(0);
        Activity welcome = phone.open(OOBEActivity.class);
        phone.open(Launcher.class);
        map = phone.open(FriendsFindActivity.class);
        say("At the home screen, taps the notification: the welcome screen opens finished ("
                + welcome.getIntent().getBooleanExtra(OOBEActivity.EXTRA_REGISTRATION_FINISHED, false)
                + ") and goes on to the launcher and the friends map; the server keeps " + server.describe("15145550188"));
        shot(map, "path9c-01-map");

        // user is set by hand, because this path did not go through friendsMap.
        user = "15145550188";
        LiveServer.launch(server);
        GeoServer.start();
        double[] here = GeoServer.offset(-40, -30), there = GeoServer.offset(150, 90);
        phone.gpsFix(here[0], here[1], 20);
        friend = new Friend(phone.network, "447700961001", "Ada Lovelace").register();
        friend.setPhoto(Phone.picture(Color.rgb(0xC0, 0x39, 0x2B)));
        friend.shareLocation(user, there[0], there[1], 15);
        // The share and the suggestion both queue for the user before flash() opens the app.
        friend.suggestLive(user, 30, there[0], there[1], 15);
        say(friend.name + " signs up, shares where she is and suggests a live session; the user opens the app and goes straight back home");
        // flash() opens the app and goes home while the server is held, so the answer arrives in
        // the background.
        Activity flash = flash();
        say("  the flash popup: \"" + text(flash.getWindow().getDecorView(), R.id.description) + "\" with \""
                + text(flash.getWindow().getDecorView(), R.id.view_btn) + "\"");
        shot(flash, "path9c-02-flash-reply");
        // The popup's view button leads to the person page through the launcher.
        flash.findViewById(R.id.view_btn).performClick();
        // openedPage follows the launcher, the map and the person page in turn.
        Activity page = openedPage();
        phone.waitFor("the session at the server", () -> server.liveWith(user).size() == 1);
        phone.waitFor("the live notification", () -> !notificationText(LiveAsyncTask.NOTIFICATION_ID).isEmpty());
        say("Taps Reply: the launcher opens the map and her page, which accepts: the server holds " + server.lives(user));
        settle();
        shot(page, "path9c-03-reply-accepted");

        phone.home();
        // The live notification's PendingIntent is sent, as a tap would send it.
        tapNotification(LiveAsyncTask.NOTIFICATION_ID);
        page = openedPage();
        // The page's echoId extra names the friend whose page opened; without it the id would be
        // 0.
        say("At the home screen, taps the live notification (" + liveNotification() + "): the launcher opens the map and "
                + ((PersonTabActivity) page).getCurrentActivity().getClass().getSimpleName() + " of " + EchoCache.getInstance().getEchoById(page.getIntent().getLongExtra("echoId", 0)).getFullName());
        settle();
        shot(page, "path9c-04-from-live-notification");

        // A second friend, so that two live sessions run at once.
        Friend charles = new Friend(phone.network, "447700961002", "Charles Babbage").register();
        charles.shareLocation(user, there[0] + 0.001, there[1] - 0.002, 15);
        charles.suggestLive(user, 60, there[0] + 0.001, there[1] - 0.002, 15);
        say(charles.name + " signs up and suggests a live session; the user starts the app again and taps him on the map");
        // The restart finishes the page and the map and picks up the suggestion.
        map = restart(page, map);
        page = tapFriend(map, charles, "path9c-05-map");
        settle();
        echoButton(page).performClick();
        // Two sessions at the server after the accept.
        phone.waitFor("two sessions at the server", () -> server.liveWith(user).size() == 2);
        // With two sessions the live notification's title is the one for several sessions.
        phone.waitFor("the two in the notification", () -> liveNotification().startsWith(app.getString(R.string.live_notification_multiple_title)));
        say("  taps \"" + app.getString(R.string.person_live_accept_btn) + "\": the server holds " + server.lives(user));
        phone.home();
        tapNotification(LiveAsyncTask.NOTIFICATION_ID);
        // With several sessions the launcher opens only the friends map.
        phone.open(Launcher.class);
        map = phone.open(FriendsFindActivity.class);
        say("At the home screen, taps the live notification (" + liveNotification() + "): the launcher opens the friends map");
        settle();
        shot(map, "path9c-06-from-live-notification-two");

        // A chat that reaches the app through flash() below.
        friend.chat(user, "I can see you coming!");
        say(friend.name + " chats; the user opens the app and goes straight back home");
        flash = flash();
        say("  the flash popup: \"" + text(flash.getWindow().getDecorView(), R.id.description) + "\" with \""
                + text(flash.getWindow().getDecorView(), R.id.view_btn) + "\"");
        shot(flash, "path9c-07-flash-view");
        // The view button on a chat popup opens the person page.
        flash.findViewById(R.id.view_btn).performClick();
        page = openedPage();
        settle();
        say("Taps View: the launcher opens the map and her page at the " + currentTab(page).getClass().getSimpleName());
        shot(page, "path9c-08-flash-view");
    }

    /** The app's notification of that id is tapped (its PendingIntent sent, as the phone does). */
    private void tapNotification(int id) throws Exception {
        // The notification must be showing; its contentIntent is sent as the phone would send it.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id).contentIntent.send();
        phone.step();
    }

    private String liveNotification() {
        // The title and text are joined with ": ", or "" when there is no live notification.
        Notification live = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(LiveAsyncTask.NOTIFICATION_ID);
        return live == null ? "" : live.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + live.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The launcher opened from outside: it forwards to the map, which opens the person page. */
    private Activity openedPage() throws Exception {
        // Each screen is awaited in turn; the map field is replaced along the way.
        phone.open(Launcher.class);
        map = phone.open(FriendsFindActivity.class);
        return phone.open(PersonTabActivity.class);
    }

    /** The user opens the app and goes home before the server's answer comes back: the flash popup over the home screen. */
    private Activity flash() throws Exception {
        // As in path3, the lock on the server is held while the app is reopened and sent home. The
        // top screen is finished first, so the launch makes a new map.
        synchronized (server) {
            phone.top().finish();
            phone.step();
            phone.open(launchIntent());
            map = phone.open(FriendsFindActivity.class);
            phone.home();
        }
        // The flash popup is awaited after the lock is released.
        return phone.open(EchoFlashActivity.class);
    }

    @Test
    public void path9d_unreadListContactsRemindAndInvite() throws Exception {
        double[] there = friendNearTheHarbour("path9d");
        // A second friend whose number is also in the phone book below.
        Friend bob = new Friend(phone.network, "447700962001", "Bob Smith").register();
        // The phone book holds this friend in national form.
        phone.phoneBook.add("Bob Smith", Color.rgb(0x6A, 0xB0, 0x4C), "07700 962001");
        bob.chat(user, "Lunch at one?");
        say("Bob Smith (in the phone's contacts) chats and " + friend.name + " (not in them) shares where she is; the user starts the app again");
        map = restart(map);
        // The badge opens the unread list with both friends' events.
        map.findViewById(R.id.unread_count).performClick();
        Activity unread = phone.open(UnreadEventsActivity.class);
        ListView list = unread.findViewById(R.id.unread_events_list);
        say("Taps the badge: the unread list: " + inboxRows(list));
        shot(unread, "path9d-01-unread");
        // tapRow finds the row by name among the rows on screen.
        tapRow(list, "Bob Smith");
        Activity page = phone.open(PersonTabActivity.class);
        settle();
        say("Taps Bob's row: his person page opens at the " + currentTab(page).getClass().getSimpleName());
        shot(page, "path9d-02-bob-chat");
        back();

        map.findViewById(R.id.unread_count).performClick();
        unread = phone.open(UnreadEventsActivity.class);
        // The other friend is not in the contacts, so the popup activity opens.
        tapRow(unread.findViewById(R.id.unread_events_list), friend.name);
        Activity popup = phone.open(DialogActivity.class);
        say("The badge again; taps " + friend.name + "'s row: \"" + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() + "\"");
        shot(popup, "path9d-03-add-to-contacts");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.step();
        // The phone's private started list is read through reflection; each entry's first element
        // is an Intent, and the ACTION_INSERT one shows the name and number handed to the contacts
        // app.
        for (Object[] start : (List<Object[]>) ReflectionHelpers.getField(phone, "started")) {
            Intent insert = (Intent) start[0];
            if (Intent.ACTION_INSERT.equals(insert.getAction())) {
                say("Taps OK: the contacts app's insert screen opens with the name \"" + insert.getStringExtra(ContactsContract.Intents.Insert.NAME)
                        + "\" and the number " + insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
            }
        }
        // The insert is completed with the friend's international number.
        phone.insertContact("+" + friend.number);
        Echo ada = EchoCache.getInstance().getEchoByPhoneNumber("+" + friend.number);
        // The contact id stays 0 until the app links the friend to the new contact.
        phone.waitFor("the contact linked", () -> ada.getContactId() != 0);
        say("  saved: " + friend.name + " is linked to contact " + ada.getContactId() + " (" + ada.getFullName() + ")");

        say("The user taps " + friend.name + " on the map and Find; she does not answer");
        page = tapFriend(map, friend, "path9d-04-map");
        settle();
        // The first Find sends the request; the button then changes to its reminder label.
        echoButton(page).performClick();
        phone.waitFor("the request at the server", () -> server.waiting(friend.number) == 1);
        settle();
        say("  the button now says \"" + echoButton(page).getText() + "\"; taps it");
        shot(page, "path9d-05-remind");
        echoButton(page).performClick();
        // Two waiting: the request and the reminder.
        phone.waitFor("the reminder at the server", () -> server.waiting(friend.number) == 2);
        say("  the reminder goes out: " + friend.name + " has " + server.waiting(friend.number) + " requests waiting ("
                + friend.checkMessages().size() + " Where_Are_You)");
        settle();
        slide(currentTab(page).findViewById(R.id.live_seekbar), 0.15f);
        echoButton(page).performClick();
        // One waiting message: the friend already fetched the two requests, so the live suggestion
        // is the only one.
        phone.waitFor("the suggestion at the server", () -> server.waiting(friend.number) == 1);
        friend.setLive(user, "LiveView_Request_Accept", there[0], there[1], 15);
        say("Suggests a live session for 15 minutes; " + friend.name + " accepts; the user starts the app again");
        map = restart(page, map);
        // The session must be active in the app's cache before the live indicator is tapped.
        phone.waitFor("the live session", () -> EchoCache.getInstance().getActiveLiveEchoes().size() == 1);
        map.findViewById(R.id.live_indicator).performClick();
        phone.step();
        Dialog sessions = ShadowDialog.getLatestDialog();
        ListView rows = sessions.findViewById(R.id.live_sessions_list);
        say("Taps the live indicator: the live sessions dialog lists " + text(rows.getChildAt(0), R.id.name) + ", "
                + text(rows.getChildAt(0), R.id.remaining_time));
        shot(map, "path9d-06-live-sessions");
        // Tapping the session's row opens that friend's person page.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        phone.step();
        page = phone.open(PersonTabActivity.class);
        settle();
        say("Taps the row: " + EchoCache.getInstance().getEchoById(page.getIntent().getLongExtra("echoId", 0)).getFullName()
                + "'s page opens at the " + currentTab(page).getClass().getSimpleName() + " (\"" + echoButton(page).getText() + "\")");
        shot(page, "path9d-07-from-live-list");
        back();

        Echo stranger = new Echo();
        stranger.setNumber("+447700900777");
        stranger.setFullName("Charles Babbage");
        // As in path4, a friend with a number the server has no account for is saved straight to
        // the store.
        EchoApp.getInstance().getEchoStore().saveEcho(stranger);
        page = phone.open(new Intent(app, PersonTabActivity.class).putExtra("echoId",
                EchoCache.getInstance().getEchoByPhoneNumber("+447700900777").getId()));
        settle();
        slide(currentTab(page).findViewById(R.id.live_seekbar), 0.15f);
        echoButton(page).performClick();
        // The latest dialog must be a new one, not the sessions dialog kept from before.
        phone.waitFor("the invitation dialog", () -> ShadowDialog.getLatestDialog() != sessions && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        say("Charles Babbage, whom the server does not know, is a friend; on his page a live suggestion shows: \""
                + shadowOf(invite).getMessage() + "\"");
        // The positive button sends the invitation text.
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The text goes from this phone to the stranger's number.
        phone.waitFor("the invitation text", () -> phone.network.lastHeard("447700900777") != null);
        say("Taps \"" + invite.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\": \"" + ShadowToast.getTextOfLatestToast()
                + "\", and the phone texts +447700900777: \"" + phone.network.lastHeard("447700900777") + "\"");
        settle();
        shot(page, "path9d-08-invitation-sent");
    }

    /** Path 9's start: the user on the friends map with a fix near the harbour, the live server up, and Ada's shared place, returned. */
    private double[] friendNearTheHarbour(String path) throws Exception {
        // GeoServer must be running before friendsMap and the offsets.
        GeoServer.start();
        map = friendsMap(path);
        // The live server is launched for this test's messaging server.
        LiveServer.launch(server);
        double[] here = GeoServer.offset(-40, -30), there = GeoServer.offset(150, 90);
        phone.gpsFix(here[0], here[1], 20);
        friend.shareLocation(user, there[0], there[1], 15);
        // The friend's place is returned, and the path uses it for accepts and live positions.
        return there;
    }

    /** Taps the list's row of the friend with that name. */
    private void tapRow(ListView list, String name) {
        // Because inboxRow is used, only rows on screen can be tapped.
        View row = inboxRow(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        phone.step();
    }
}
