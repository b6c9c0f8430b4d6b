/*
 * Tests the Find tab of a friend's page against a local messaging server and a live server. Setup
 * registers the user and the friend Ada, writes the user's sign-in into Profile, lets Ada share a
 * location, opens the map so the app fetches that message, opens Ada's page and feeds one location
 * fix. Each test then clicks the tab's button and waits on counts of messages left at the server
 * (server.waiting), on the live notification or on the button's text. restart() reopens the page
 * after Ada acts, so the app checks messages again. Both servers stop after each test.
 */
package com.brirefen.android.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.live.LiveAsyncTask;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.ui.friends.FriendsFindActivity;

import java.time.Duration;
import java.util.Collections;

import live.LiveServer;
import local.Local;
import messaging.Friend;
import messaging.MessagingServer;
import phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Find tab with a friend: live session length, a session the server drops, a failed share. */
@RunWith(RobolectricTestRunner.class)
public class PersonFindActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test instance has its own server. It is started in setup and stopped in stopServers.
     */
    private final MessagingServer server = new MessagingServer("15550100", Collections.emptyMap());
    private Phone phone;
    private Friend user;
    private Friend friend;
    /**
     * Replaced by restart(), so find() and button() always read the page that is open at the time.
     */
    private PersonTabActivity page;

    /** The user, signed up, on the map; the friend Ada shared a location once; her page is open. */
    @Before
    public void friendsPage() throws Exception {
        // The phone's network is the one the Friend objects use to register and send messages.
        phone = new Phone(app, server.start(), "447700900555", "234");
        LiveServer.launch(server);
        // The password that register() returns goes into Profile below, so the app signs in as
        // this user.
        user = new Friend(phone.network, "447700900555", "Grace").register();
        Profile.setCountryCode("44");
        Profile.setPhoneNumber("7700900555");
        Profile.setPassword(user.password);
        Profile.setProfileName("Grace");
        Profile.save();
        friend = new Friend(phone.network, "447700900777", "Ada Lovelace").register();
        // Ada's shared location is the message that puts her into the app's store, where the
        // lookup by number below finds her.
        friend.shareLocation(user.number, 51.5033, -0.1196, 15);
        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        phone.open(FriendsFindActivity.class);
        // No messages waiting for the user means the app has fetched and acknowledged Ada's share.
        phone.waitFor("the messages acknowledged", () -> server.waiting(user.number) == 0);
        // The store keeps the number with a leading plus sign.
        Echo echo = EchoApp.getInstance().getEchoStore().getEchoByNumber("+447700900777");
        page = (PersonTabActivity) phone.open(new Intent(app, PersonTabActivity.class).putExtra("echoId", echo.getId()));
        // The fix as the location manager hands it on (another test's screens may still hold the
        // listeners of LocationServiceHelper, a process-wide singleton, so it asks for no updates).
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5007);
        fix.setLongitude(-0.1246);
        fix.setAccuracy(25);
        fix.setTime(System.currentTimeMillis());
        // The fix goes straight to the singleton's listener method.
        LocationServiceHelper.getInstance().onLocationChanged(fix);
        phone.step();
    }

    @After
    public void stopServers() throws InterruptedException {
        // The live server shuts down before Local.stop.
        LiveServer.shutdown();
        Local.stop();
    }

    @Test
    public void theBarsFirstLiveStepAsksForAQuarterOfAnHour() throws Exception {
        // A release in the bar's first live step leaves its raw progress at 20 (LiveSeekBar.onTouchEvent).
        ((LiveSeekBar) find().findViewById(R.id.live_seekbar)).setProgress(20);
        // Clicking with the bar at that step sends a live suggestion to Ada.
        button().performClick();
        phone.waitFor("the suggestion at the server", () -> server.waiting(friend.number) == 1);
        // The first message in Ada's CheckMessages2 answer is the suggestion. Its fields carry the
        // status and the timeout in minutes.
        SoapObject suggestion = (SoapObject) ((SoapObject) friend.call("CheckMessages2").getProperty("Messages")).getProperty(0);
        assertEquals("Request_Waitnig", suggestion.getPropertyAsString("LiveViewStatus"));
        assertEquals("15", suggestion.getPropertyAsString("LiveViewTimeOut"));
    }

    @Test
    public void aLiveSessionEndsWhenTheServerDropsIt() throws Exception {
        ((LiveSeekBar) find().findViewById(R.id.live_seekbar)).setProgress(20);
        button().performClick();
        phone.waitFor("the suggestion at the server", () -> server.waiting(friend.number) == 1);
        // Ada accepts. The app learns of it only after restart(), when the map checks messages
        // again.
        friend.setLive(user.number, "LiveView_Request_Accept", 51.5079, -0.0877, 20);
        restart();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under LiveAsyncTask.NOTIFICATION_ID marks a running live session.
        phone.waitFor("the live session", () -> shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID) != null);
        assertEquals(app.getString(R.string.person_live_stop_btn), button().getText().toString());

        // Ada stops it: the live server leaves her out of its next answer.
        friend.setLive(user.number, "LiveView_Request_Stop", 51.5079, -0.0877, 20);
        // The session counts as ended once that notification is removed.
        phone.waitFor("the session stopped", () -> shadowOf(notifications).getNotification(LiveAsyncTask.NOTIFICATION_ID) == null);
        assertTrue(LiveServiceHelper.getInstance().getLiveEchoes().isEmpty());
        // A second message waiting for Ada, after the suggestion, is the stop the app sends.
        phone.waitFor("the app's stop at the server", () -> server.waiting(friend.number) == 2);
        phone.waitFor("the Find button back", () -> {
            // Each poll moves the main looper on by 500 ms, so that delayed UI updates get to run
            // before the button's text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The Find label is formatted with the friend's first name only.
            return button().getText().toString().equals(String.format(app.getString(R.string.person_find_title_format), "Ada"));
        });
    }

    @Test
    public void aShareThatFailsGoesBackToTheRequest() throws Exception {
        // Ada asks for the user's location. The app sees the request after restart().
        friend.askLocation(user.number, 51.5079, -0.0877, 20);
        restart();
        assertEquals(app.getString(R.string.person_share_btn), button().getText().toString());

        // With the local servers stopped, the share cannot reach them and fails.
        Local.stop();
        button().performClick();
        // The button is enabled again once the failed attempt has finished.
        phone.waitFor("the failure shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return button().isEnabled();
        });
        assertEquals(app.getString(R.string.person_share_btn), button().getText().toString());
        // The latest location event stored for Ada is still her incoming request, so the failed
        // share replaced nothing.
        Echo stored = EchoApp.getInstance().getEchoStore().getEchoWithLatestEvents(find().getFriend().getId());
        assertEquals(LocationEvent.TYPE_IN_REQUEST_LOCATION, stored.getLastLocationEvent().getMessageType());
    }

    /** The user starts the app again (the map checks messages) and opens Ada's page. */
    private void restart() throws Exception {
        // The friend's id is read before the page is finished, because find() goes through that
        // page.
        long echoId = find().getFriend().getId();
        page.finish();
        phone.step();
        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        phone.open(FriendsFindActivity.class);
        phone.waitFor("the messages acknowledged", () -> server.waiting(user.number) == 0);
        page = (PersonTabActivity) phone.open(new Intent(app, PersonTabActivity.class).putExtra("echoId", echoId));
    }

    private PersonFindActivity find() {
        // The tab page's current activity is cast to the Find screen. This holds only while the
        // Find tab is the one shown.
        return (PersonFindActivity) page.getCurrentActivity();
    }

    private Button button() {
        return find().findViewById(R.id.echo_btn);
    }
}
