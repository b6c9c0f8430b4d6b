/*
 * Signs a user and a friend up on a local MessagingServer. The friend shares a location and sends
 * a chat, then the app is opened so the map screen's message check fetches them. The test checks
 * the store, the map overlay and the unread badge. A second CheckMessagesCallback is then sent
 * through ServiceHelper, and its broadcast must carry no event holders while the overlay and badge
 * stay unchanged. checkMessagesBroadcasts filters Robolectric's recorded broadcasts to the
 * echo-updated action, and its size taken before the second request is the index of that request's
 * intent.
 */
package com.brirefen.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.client.CheckMessagesCallback;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.ui.FriendsLocationOverlay;
import com.brirefen.android.widget.EchoMapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import local.Local;
import messaging.Friend;
import messaging.MessagingServer;
import phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A friend's messages on the server reach the user's store and map once, through CheckMessages2. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFindActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessagingServer server = new MessagingServer("15550100", Collections.emptyMap());

    @After
    public void stopServers() {
        Local.stop();
    }

    @Test
    public void friendsMessagesReachTheStoreAndTheMapOnce() throws Exception {
        Phone phone = new Phone(app, server.start(), "447700900555", "234");
        // The user signed up on the server (as path 2 does), and the app keeps the profile.
        Friend user = new Friend(phone.network, "447700900555", "Grace").register();
        Profile.setCountryCode("44");
        Profile.setPhoneNumber("7700900555");
        // The profile holds the password the server issued at registration.
        Profile.setPassword(user.password);
        Profile.setProfileName("Grace");
        // The profile is saved before the launcher opens.
        Profile.save();
        Friend friend = new Friend(phone.network, "447700900777", "Ada").register();
        // One location and one chat wait at the server: the two messages the first check must
        // fetch.
        friend.shareLocation(user.number, 51.5033, -0.1196, 15);
        friend.chat(user.number, "hi");

        phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        FriendsFindActivity map = (FriendsFindActivity) phone.open(FriendsFindActivity.class);
        // Waits until the server holds nothing for the user, which shows the fetched messages were
        // acknowledged.
        phone.waitFor("the messages acknowledged", () -> server.waiting(user.number) == 0);

        Echo echo = EchoApp.getInstance().getEchoStore().getEchoByNumber("+447700900777");
        Echo stored = EchoApp.getInstance().getEchoStore().getEchoWithLatestEvents(echo.getId());
        assertEquals("Ada", stored.getFullName());
        assertEquals(LocationEvent.TYPE_IN_LOCATION, stored.getLastLocationEvent().getMessageType());
        assertEquals("hi", stored.getLastChatEvent().getMessage());
        FriendsLocationOverlay overlay = null;
        // Picks the FriendsLocationOverlay from among the map's overlays; if there are several,
        // the last one wins.
        for (Overlay each : ((EchoMapView) map.findViewById(R.id.mapview)).getOverlays()) {
            if (each instanceof FriendsLocationOverlay) overlay = (FriendsLocationOverlay) each;
        }
        assertEquals(1, overlay.getLocations().size());
        assertEquals(51.5033, overlay.getLocations().get(0).getLatitude(), 1e-9);
        TextView badge = map.findViewById(R.id.unread_count);
        // The unread count of 2 matches the two messages fetched.
        assertEquals("2", badge.getText().toString());

        // A second check: nothing waits at the server, so nothing new is stored or shown.
        int checks = checkMessagesBroadcasts().size();
        // The broadcast count taken just before this request is where the second check's intent
        // will appear.
        ServiceHelper.getInstance().sendRequest(new CheckMessagesCallback());
        phone.waitFor("the second check", () -> checkMessagesBroadcasts().size() > checks);
        Intent second = checkMessagesBroadcasts().get(checks);
        // The second check's broadcast lists no event holders.
        assertEquals(0, second.getParcelableArrayListExtra(EchoUpdatedBroadcastReceiver.EXTRA_ECHO_EVENT_HOLDERS).size());
        // The overlay still has one location and the badge still reads 2, so nothing was counted
        // twice.
        assertEquals(1, overlay.getLocations().size());
        assertEquals("2", badge.getText().toString());
    }

    /**
     * Keeps only the echo-updated broadcasts, in the order Robolectric recorded them.
     */
    private List<Intent> checkMessagesBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (EchoUpdatedBroadcastReceiver.ACTION.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }
}
