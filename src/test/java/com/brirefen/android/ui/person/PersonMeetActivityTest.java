/*
 * Tests meeting places against a local messaging server, with the user Grace and the friend Bob
 * registered in setup. The search test calls the app's PoiSearchCallback directly, with a centre,
 * a box and a radius all given in metres from a venue point through GeoServer.offset, and collects
 * the names it is handed. The other test stores a pending outgoing suggestion to a third contact,
 * has Bob suggest a place, lets the app fetch messages, accepts the suggestion on the meet screen,
 * and checks what Bob hears, what the store keeps and which views are shown.
 */
package com.brirefen.android.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.client.CheckMessagesCallback;
import com.brirefen.android.client.EchoClient;
import com.brirefen.android.client.PoiSearchCallback;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.EchoCache;
import com.google.android.maps.GeoPoint;

import geo.GeoServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

/** Meeting places against the local messaging server: the search and a friend's suggestion accepted. */
@RunWith(RobolectricTestRunner.class)
public class PersonMeetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessagingServer server = new MessagingServer("15550100", Collections.emptyMap());
    private Phone phone;
    private Friend bob;

    /** The app's user +44 7700 900001 and a friend, both signed up at the server. */
    @Before
    public void users() throws Exception {
        phone = new Phone(app, server.start(), "447700900001", "234");
        // The user's own Friend object is not kept. Only the text the number received is read from
        // the network.
        new Friend(phone.network, "447700900001", "Grace").register();
        String code = phone.network.lastHeard("447700900001");
        Profile.setCountryCode("44");
        Profile.setPhoneNumber("7700900001");
        // The password is the last space-separated word of the text the user's number last
        // received. For text ending in " 4821" it is "4821".
        Profile.setPassword(code.substring(code.lastIndexOf(' ') + 1));
        bob = new Friend(phone.network, "447700900002", "Bob Friend").register();
    }

    @After
    public void stopServers() {
        Local.stop();
    }

    @Test
    public void searchKeepsThePlacesOfTheTypeOrNamedInTheBoxAndRadius() {
        // With the box 600 m around the centre on every side and a radius of 850 m, all four
        // coffee places are found.
        assertEquals(List.of("The Quay Cafe", "Harbour Roasters", "Mill Lane Espresso", "Anchor Coffee House"),
                search("Coffee", null, -600, 600, 600, -600, 850));
        // Moving the west edge to the centre drops The Quay Cafe and Anchor Coffee House.
        assertEquals(List.of("Harbour Roasters", "Mill Lane Espresso"), search("Coffee", null, 0, 600, 600, -600, 850));
        // A radius of 200 m drops only Anchor Coffee House, even though it lies inside the box.
        assertEquals(List.of("The Quay Cafe", "Harbour Roasters", "Mill Lane Espresso"), search("Coffee", null, -600, 600, 600, -600, 200));
        // The Custom type matches the text "mill" against names, whatever their case, and so finds
        // a bakery as well as a coffee place.
        assertEquals(List.of("Mill Lane Espresso", "Mill Bakery"), search("Custom", "mill", -600, 600, 600, -600, 850));
        // An empty search text finds nothing.
        assertEquals(List.of(), search("Custom", "", -600, 600, 600, -600, 850));
    }

    /** Names found by the app's search (PoiSearchCallback) in the box given in metres from the venue. */
    private List<String> search(String type, String text, double left, double top, double right, double bottom, int radius) {
        List<String> names = new ArrayList<>();
        // The callback appends names in the order the results arrive. The centre is the venue
        // point, and the two corners are top-left and bottom-right.
        PoiSearchCallback search = new PoiSearchCallback(pois -> pois.forEach(poi -> names.add(poi.getName())),
                point(0, 0), point(left, top), point(right, bottom), radius, type, text);
        // The names are returned straight after this call, so the test relies on the callback
        // having run by the time processInUi returns.
        EchoClient.request(search).processInUi();
        return names;
    }

    private static GeoPoint point(double east, double north) {
        // The two values are latitude and longitude in degrees. GeoPoint takes them in millionths
        // of a degree, so 51.5 becomes 51,500,000, with the cast dropping any fraction.
        double[] p = GeoServer.offset(east, north);
        return new GeoPoint((int) (p[0] * 1E6), (int) (p[1] * 1E6));
    }

    @Test
    public void aFriendsSuggestionIsAcceptedAndTheFriendHearsOfIt() throws Exception {
        // The user's own suggestion to another friend is still on its way (no message id yet).
        Echo carol = new Echo();
        carol.setNumber("+447700900003");
        EchoApp.getInstance().getEchoStore().saveEcho(carol);
        PoiEvent pending = new PoiEvent();
        pending.setEchoId(carol.getId());
        pending.setMessageType(PoiEvent.TYPE_OUT_SUGGEST);
        pending.setName("The Salty Rope");
        pending.setNetworkStatus("pending");
        EchoApp.getInstance().getEchoStore().saveEvent(pending);

        // The suggested place is 80 m east and 50 m north of the venue.
        double[] place = GeoServer.offset(80, 50);
        // The returned id of the suggestion is later expected as the parent id of the acceptance.
        long suggestion = bob.suggestPlace("447700900001", "Coffee", "Directory", "mp-101", "Harbour Roasters", "8 Quay Street",
                place[0], place[1], "At five?");
        // Asks the app to check messages now. The wait that follows ends once nothing is left
        // waiting for the user.
        ServiceHelper.getInstance().sendRequest(new CheckMessagesCallback());
        phone.waitFor("the suggestion", () -> server.waiting("447700900001") == 0);
        // The cache looks Bob up by his number with a leading plus sign.
        Echo echo = EchoCache.getInstance().getEchoByPhoneNumber("+447700900002");

        PersonMeetActivity meet = (PersonMeetActivity) phone.open(
                new Intent(app, PersonMeetActivity.class).putExtra(PersonMeetActivity.EXTRA_ECHO_ID, echo.getId()));
        View accept = meet.findViewById(R.id.meet_accept_view);
        assertEquals(View.VISIBLE, accept.getVisibility());
        // The description names Bob by his first name only.
        assertEquals("Bob suggests meeting at", ((TextView) meet.findViewById(R.id.accept_description)).getText().toString());
        assertEquals("At five?", ((TextView) meet.findViewById(R.id.accept_message)).getText().toString());
        meet.findViewById(R.id.accept_btn).performClick();
        // The acceptance counts as sent once Bob's latest place event in the cache points to his
        // suggestion as its parent.
        phone.waitFor("the acceptance sent", () -> EchoCache.getInstance().getEchoById(echo.getId()).getLastPoiEvent().getMessageParentId() == suggestion);

        // The first message Bob receives is the acceptance.
        List<SoapObject> heard = bob.checkMessages();
        assertEquals("Meeting_place_Accepted", heard.get(0).getPropertyAsString("MessageType"));
        assertEquals(Long.toString(suggestion), heard.get(0).getPropertyAsString("MessageParentId"));
        PoiEvent accepted = EchoApp.getInstance().getEchoStore().getEchoWithLatestEvents(echo.getId()).getLastPoiEvent();
        assertEquals(PoiEvent.TYPE_OUT_ACCEPT, accepted.getMessageType());
        // The stored acceptance carries the message id the server gave it.
        assertEquals(heard.get(0).getPropertyAsString("MessageId"), Long.toString(accepted.getMessageId()));
        // After accepting, the route view is shown and the accept view is hidden.
        assertEquals(View.VISIBLE, meet.findViewById(R.id.meet_route_view).getVisibility());
        assertTrue(accept.getVisibility() != View.VISIBLE);
        // Neither the friend's suggestion nor the acceptance took the pending suggestion's row.
        assertEquals("The Salty Rope", EchoApp.getInstance().getEchoStore().getPoiEvents(carol.getId()).get(0).getName());
    }
}
