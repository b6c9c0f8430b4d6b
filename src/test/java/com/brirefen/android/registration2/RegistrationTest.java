/*
 * Runs sign-up end to end under Robolectric, with a Phone opening the app's screens against a
 * local MessagingServer. Each test builds a new Phone on the shared server field. The server is
 * started only when the test wants it reachable, and Local.stop stops it after each test. The
 * successful paths go from launcher to profile screen, through the number and texted-code screens
 * where needed, then the welcome screens and the map. At the map, the phone's profile must match
 * what the server recorded.
 */
package com.brirefen.android.registration2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.brirefen.android.Launcher;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.registration2.activity.InputNumberActivity;
import com.brirefen.android.registration2.activity.InputSmsCodeActivity;
import com.brirefen.android.registration2.activity.OOBEActivity;
import com.brirefen.android.registration2.activity.ProfileActivity;
import com.brirefen.android.ui.friends.FriendsFindActivity;
import com.brirefen.android.widget.utils.Settings;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import local.Local;
import messaging.MessagingServer;
import phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new user's first run, from the launcher to the map, against the local servers and network. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Takes sign-up texts from phones in Canada (MCC 302). */
    private final MessagingServer server = new MessagingServer("15550100", Collections.singletonMap("302", "1"));

    @Before
    public void newPhone() {
        // Deletes a photo left by an earlier test, so the server records "no photo", and clears
        // the profile name so each test starts without a profile.
        new File(Settings.ECHO_DIR, "my_photo.jpg").delete();
        Profile.setProfileName(null);
    }

    @After
    public void stopServers() {
        Local.stop();
    }

    @Test
    public void phoneTextsTheServerAndThePushFinishesTheSignUp() throws Exception {
        // With MCC 302 the server takes the texted sign-up, so the welcome screen follows the
        // profile directly, with no number entry.
        Phone phone = new Phone(app, server.start(), "15145550123", "302");
        ProfileActivity profile = profileScreen(phone, "Ada");
        profile.nextStep(null);
        phone.open(OOBEActivity.class);
        atTheMap(phone, "15145550123");
    }

    @Test
    public void numberScreenAndTheTextedCodeSignUp() throws Exception {
        // MCC 234 has no entry in the server's map, so this sign-up goes through the number screen
        // and the texted code.
        Phone phone = new Phone(app, server.start(), "447700900123", "234");
        profileScreen(phone, "Grace").nextStep(null);
        InputNumberActivity number = (InputNumberActivity) phone.open(InputNumberActivity.class);
        // The number screen shows +44 for this phone before anything is typed.
        assertEquals("+44", ((TextView) number.findViewById(R.id.country_code)).getText().toString());
        number.nextStep(null);
        phone.open(InputSmsCodeActivity.class);
        phone.open(OOBEActivity.class);
        atTheMap(phone, "447700900123");
    }

    @Test
    public void unreachableServerShowsTheErrorAndRetryGoesOn() throws Exception {
        // The server is built but not started here, so the launcher's check fails and the
        // no-internet dialog shows.
        Phone phone = new Phone(app, server, "15145550123", "302");
        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        phone.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.registration_error_no_internet), shadowOf(dialog).getMessage().toString());
        // Starting the server before the retry lets the next check succeed, and the profile screen
        // opens.
        server.start();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.open(ProfileActivity.class);
    }

    @Test
    public void leavingTheSplashScreenDropsTheLateAnswer() throws Exception {
        new Phone(app, server, "15145550123", "302");
        try (ServerSocket slowServer = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"))) {
            ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
            // accept returns once the check has connected, so the launcher is left while its
            // request is still pending.
            Socket check = slowServer.accept(); // the server check waits for an answer
            launcher.get().finish(); // Back
            launcher.pause().stop().destroy();
            // Closing the socket makes the pending check fail only after the launcher is
            // destroyed.
            check.close(); // no answer: the server is not reachable
        }
        // Runs the main looper for about two seconds (100 rounds of 20 ms), giving any late
        // callback the chance to show a dialog.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // No dialog appears, because the destroyed screen drops the late failure.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Opens the app through its launch intent, expects the profile screen and types the name. The
     * caller taps next.
     */
    private ProfileActivity profileScreen(Phone phone, String name) throws Exception {
        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ProfileActivity profile = (ProfileActivity) phone.open(ProfileActivity.class);
        ((TextView) profile.findViewById(R.id.usernameTextView)).setText(name);
        return profile;
    }

    /** The welcome screens end in the launcher, which opens the map; phone and server agree on the user. */
    private void atTheMap(Phone phone, String number) throws Exception {
        // The launcher opened after the welcome screens is expected to start FriendsFindActivity.
        phone.open(Launcher.class);
        phone.started(FriendsFindActivity.class.getName());
        assertEquals(number, Profile.getFullPhoneNumber());
        // describe renders what the server stored for the number. It must show the phone's saved
        // name, code and push id, and "no photo" because newPhone deleted the photo.
        assertEquals("+" + number + " \"" + Profile.getProfileName() + "\" code " + Profile.getPassword() + ", push id "
                + Profile.getC2dmRegistrationId() + ", no photo", server.describe(number));
    }
}
