/*
 * Drives CheckMessagesCallback by hand: set a status and a SOAP response, then call
 * processInBackground followed by processInUi. Two tests build a CheckMessages2Result with the
 * message helper and read back the echo store and the broadcasts Robolectric recorded on the
 * application. The third sets only a refused-password status and checks the sign-out. All three go
 * through app-wide singletons (EchoApp's store, Profile, ServiceHelper), so results are read from
 * those rather than from the callback.
 */
package com.brirefen.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Launcher;
import com.brirefen.android.Profile;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.LocationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckMessagesCallbackTest {

    /**
     * Builds one Message element with the fields every message here carries, then appends the
     * type-specific ones. AvatarUrl is an empty nested object rather than a URL string, unlike in
     * the photo test below.
     */
    private static SoapObject message(String id, String type, String... fields) {
        SoapObject message = new SoapObject(SoapConstants.SERVICE_NAMESPACE, "Message");
        message.addProperty("MessageId", id).addProperty("MessageParentId", "0").addProperty("MessageType", type)
                .addProperty("FromMobileNo", "15550002").addProperty("FromDisplayName", "Bob")
                .addProperty("DateCreated", "2012-01-10T12:00:00").addProperty("AvatarUrl", new SoapObject("", "anyType"));
        // Reads fields as name/value pairs, two at a time: "Chat", "hello" adds Chat=hello. An odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            message.addProperty(fields[i], fields[i + 1]);
        }
        return message;
    }

    @Test
    public void messagesAreStoredAcknowledgedAndBroadcast() {
        SoapObject messages = new SoapObject(SoapConstants.SERVICE_NAMESPACE, "Messages");
        messages.addProperty("Message", message("11", "Chat", "Chat", "hello"));
        // Message 12 is the location request. Its Latitude of 48.2 is checked below as the
        // request's hidden location. LiveViewStatus and IndoorVenue are passed as empty strings.
        messages.addProperty("Message", message("12", "Where_Are_You", "LiveViewStatus", "", "Latitude", "48.2",
                "Longitude", "16.4", "Accuracy", "20", "IndoorVenue", ""));
        SoapObject response = new SoapObject(SoapConstants.SERVICE_NAMESPACE, "CheckMessages2Result");
        response.addProperty("Status", "OK").addProperty("Messages", messages);

        // as EchoClient.request and EchoClientAsyncTask.onPostExecute hand on a response
        CheckMessagesCallback callback = new CheckMessagesCallback();
        // The status is read from the response's own Status property, "OK", and is set before the
        // response.
        callback.setStatus(response.getPropertyAsString("Status"));
        callback.setResponse(response);
        // Background processing runs before UI processing, as on the real path, but here both run
        // on the test thread.
        callback.processInBackground();
        callback.processInUi();

        // The sender is looked up with a leading +, though FromMobileNo was sent without one, so
        // the store holds numbers in + form.
        Echo echo = EchoApp.getInstance().getEchoStore().getEchoByNumber("+15550002");
        Echo stored = EchoApp.getInstance().getEchoStore().getEchoWithLatestEvents(echo.getId());
        assertEquals("Bob", stored.getFullName());
        assertEquals("hello", stored.getLastChatEvent().getMessage());
        LocationEvent request = stored.getLastLocationEvent();
        // The Where_Are_You message is stored as an incoming location request, under its MessageId
        // of 12.
        assertEquals(LocationEvent.TYPE_IN_REQUEST_LOCATION, request.getMessageType());
        assertEquals(12, request.getMessageId());
        assertEquals(48.2, request.getHiddenLocation().getLatitude(), 0);

        List<Intent> broadcasts = shadowOf(EchoApp.getInstance()).getBroadcastIntents();
        // The last recorded broadcast is the one this check sent.
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(EchoUpdatedBroadcastReceiver.ACTION, intent.getAction());
        ArrayList<EchoEventHolder> holders = intent.getParcelableArrayListExtra(EchoUpdatedBroadcastReceiver.EXTRA_ECHO_EVENT_HOLDERS);
        // There is one holder per message, and the second (message 12) belongs to the same echo.
        assertEquals(2, holders.size());
        assertEquals(echo.getId(), holders.get(1).echo.getId());
        // Once the messages are handled, the next queued request acknowledges them with the
        // received method.
        assertEquals(SoapConstants.METHOD_CHECK_MESSAGES_RECEIVED, ServiceHelper.getInstance().getNextRequest().getMethod());
    }

    /** A first message from someone with a photo: the new friend goes to the screens with the echoes, as a changed photo does. */
    @Test
    public void aNewSendersPhotoReachesTheScreens() {
        SoapObject message = new SoapObject(SoapConstants.SERVICE_NAMESPACE, "Message");
        // Unlike in message(), AvatarUrl here is a URL string, so the sender arrives with a photo.
        message.addProperty("MessageId", "13").addProperty("MessageParentId", "0").addProperty("MessageType", "Chat")
                .addProperty("FromMobileNo", "15550003").addProperty("FromDisplayName", "Ann")
                .addProperty("DateCreated", "2012-01-10T12:00:00").addProperty("AvatarUrl", "http://127.0.0.1:1/ann.png")
                .addProperty("Chat", "hi");
        SoapObject messages = new SoapObject(SoapConstants.SERVICE_NAMESPACE, "Messages");
        messages.addProperty("Message", message);
        SoapObject response = new SoapObject(SoapConstants.SERVICE_NAMESPACE, "CheckMessages2Result");
        response.addProperty("Status", "OK").addProperty("Messages", messages);

        CheckMessagesCallback callback = new CheckMessagesCallback();
        callback.setStatus("OK");
        callback.setResponse(response);
        callback.processInBackground();
        callback.processInUi();

        List<Intent> broadcasts = shadowOf(EchoApp.getInstance()).getBroadcastIntents();
        // EXTRA_ECHOES carries the echoes sent to the screens. The new sender is the only one, and
        // its number is in + form.
        ArrayList<Echo> echoes = broadcasts.get(broadcasts.size() - 1).getParcelableArrayListExtra(EchoUpdatedBroadcastReceiver.EXTRA_ECHOES);
        assertEquals(1, echoes.size());
        assertEquals("+15550003", echoes.get(0).getNumber());
    }

    /** The server refuses the user's code (the number signed up on another phone): the app signs out and starts again. */
    @Test
    public void aRefusedPasswordSignsTheAppOut() {
        // A name and code are set first so that the sign-out can be seen to clear them.
        Profile.setProfileName("Ann");
        Profile.setPassword("abc123");
        CheckMessagesCallback callback = new CheckMessagesCallback();
        callback.setStatus(ServerStatus.YOUR_PASSWORD_IS_WRONG);
        // Only processInUi runs and no response is set, so the status alone leads to the sign-out.
        callback.processInUi();

        assertNull(Profile.getProfileName());
        // The next activity started is the Launcher, where the app begins again.
        assertEquals(Launcher.class.getName(), shadowOf(EchoApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
