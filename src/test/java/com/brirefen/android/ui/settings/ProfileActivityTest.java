/*
 * Tests the settings' Profile tab in two ways. Renaming is sent when the screen is left, and the
 * stored name changes only after the server answers OK: a wrong password and a stopped server both
 * leave the old name and show the failure toast, and a restarted server accepts the new name.
 * Choosing a distance unit is stored, is shown again when the screen reopens, and decides the text
 * LocationUtils gives for a distance.
 */
package com.brirefen.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.Collections;

import local.Local;
import messaging.Friend;
import messaging.MessagingServer;
import phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings' Profile tab: the name is kept only on the server's OK; the unit chosen is the one distances show. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessagingServer server = new MessagingServer("15550100", Collections.emptyMap());

    @After
    public void stopServers() {
        Local.stop();
    }

    @Test
    public void theNameIsKeptOnlyWhenTheServerSaysOk() throws Exception {
        // The user is registered first, so the server knows the number whose name changes.
        Phone phone = new Phone(app, server.start(), "447700900555", "234");
        Friend user = new Friend(phone.network, "447700900555", "Grace").register();
        Profile.setCountryCode("44");
        Profile.setPhoneNumber("7700900555");
        Profile.setProfileName("Grace");

        // A password the server refuses: the server answers Your_password_is_wrong, the name stays.
        Profile.setPassword("wrong");
        rename(phone, "Grace Hopper");
        phone.waitFor("the refusal", () -> app.getString(R.string.toast_change_name_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Grace", Profile.getProfileName());
        // The server also still has the old name.
        assertEquals("Grace", server.nameOf(user.number));

        // The server unreachable: no answer is no OK either.
        Profile.setPassword(user.password);
        Local.stop();
        // The toast from the first failure is cleared, so the next wait can only be met by a new
        // toast.
        ShadowToast.reset();
        rename(phone, "Grace Hopper");
        phone.waitFor("the failure", () -> app.getString(R.string.toast_change_name_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Grace", Profile.getProfileName());

        // The same server instance starts again. With the right password, the rename now goes
        // through.
        server.start();
        rename(phone, "Grace Hopper");
        phone.waitFor("the new name kept", () -> "Grace Hopper".equals(Profile.getProfileName()));
        assertEquals("Grace Hopper", server.nameOf(user.number));
        // Reloading Profile shows that the new name was stored, and not only held in memory.
        Profile.load();
        assertEquals("Grace Hopper", Profile.getProfileName());
    }

    @Test
    public void theUnitChosenIsTheOneTheDistanceTextShows() throws Exception {
        // The server is not started here, because this test checks only local settings.
        Phone phone = new Phone(app, server, "447700900555", "234");
        // The two points are about 2,090 m apart, which is about 1.30 miles. The expected texts
        // below are "2km away" and "1 mile away".
        Location me = location(51.5007, -0.1246), friend = location(51.5194, -0.1270);

        chooseUnit(phone, R.id.unit_km);
        assertEquals("2km away", LocationUtils.getDistanceText(friend, me, Profile.getDistanceUnit()));
        Activity settings = phone.open(new Intent(app, ProfileActivity.class));
        // Reopening the screen shows the stored unit checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.unit_km)).isChecked());
        settings.finish();
        phone.step();

        chooseUnit(phone, R.id.unit_miles);
        // The unit is reloaded from storage before it is read, so the check covers the saved
        // value.
        Profile.load();
        assertEquals("1 mile away", LocationUtils.getDistanceText(friend, me, Profile.getDistanceUnit()));
    }

    /** Opens the Profile tab, types the name and leaves the screen (which sends it). */
    private void rename(Phone phone, String name) throws Exception {
        Activity settings = phone.open(new Intent(app, ProfileActivity.class));
        ((EditText) settings.findViewById(R.id.profile_name)).setText(name);
        settings.finish();
        phone.step();
    }

    private void chooseUnit(Phone phone, int unit) throws Exception {
        Activity settings = phone.open(new Intent(app, ProfileActivity.class));
        // The unit is chosen by clicking its radio button by view id.
        settings.findViewById(unit).performClick();
        settings.finish();
        phone.step();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
