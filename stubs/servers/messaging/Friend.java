// Stand-in for a friend's phone with the app on it: another user of the messaging server, who
// signs up by number and texted code and then calls the server's SOAP methods over HTTPS the way
// the app's callbacks call them (the same ksoap2 envelopes, SoapConstants' URL and namespace). The
// code texted to the friend's number is read where the phone network keeps what each number heard.
// call() is any method; the wrappers below are the ones the starts use.
package messaging;

import com.brirefen.android.client.SoapConstants;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import phone.PhoneNetwork;

public class Friend {
    public final String number;
    public final String name;
    private final PhoneNetwork network;
    /** The code texted at sign-up, which the server takes as the password. */
    public String password;
    private WebSocketClient live;

    /** number: international digits. */
    public Friend(PhoneNetwork network, String number, String name) {
        this.network = network;
        this.number = number;
        this.name = name;
    }

    /** Signs up: RegistrationRequest, the code from the text, then Profile with it. */
    public Friend register() throws Exception {
        call("RegistrationRequest", "Username", number, "DisplayName", name, "ApplicationVersion", "YOUR_APPLICATION_VERSION_ID");
        String text = network.lastHeard(number);
        password = text.substring(text.lastIndexOf(' ') + 1);
        call("Profile", "DisplayName", name, "ApplicationVersion", "YOUR_APPLICATION_VERSION_ID", "DeviceModel", "friend");
        return this;
    }

    /** Sets the friend's photo (AvatarSet, as the app sends it: Base64 of the JPEG). */
    public void setPhoto(byte[] jpeg) throws Exception {
        call("AvatarSet", "Avatar", Base64.encode(jpeg));
    }

    /** Shares where the friend is, unasked (SendLocationCallback of an outLocation event); the message id. */
    public long shareLocation(String toNumber, double latitude, double longitude, float accuracy) throws Exception {
        return Long.parseLong(call("SendMessageWithLocation", "ToMobileNo", "+" + toNumber, "ParentMessageId", "0",
                "MessageType", "Location", "Latitude", Double.toString(latitude), "Longitude", Double.toString(longitude),
                "Accuracy", Double.toString(accuracy), "IndoorVenue", "", "IndoorFloor", null).getPropertyAsString("MessageId"));
    }

    /** Sends a chat line (SendChatCallback); the message id. */
    public long chat(String toNumber, String text) throws Exception {
        return Long.parseLong(call("SendMessageWithChat", "MessageType", "Chat", "ToMobileNo", "+" + toNumber, "Chat", text)
                .getPropertyAsString("MessageId"));
    }

    /** Asks where the user is (SendLocationCallback of an outRequestLocation event); the message id. */
    public long askLocation(String toNumber, double latitude, double longitude, float accuracy) throws Exception {
        return Long.parseLong(call("SendMessageWithLocation", "ToMobileNo", "+" + toNumber, "MessageType", "Where_Are_You",
                "Latitude", Double.toString(latitude), "Longitude", Double.toString(longitude), "Accuracy", Double.toString(accuracy),
                "IndoorVenue", "", "IndoorFloor", null).getPropertyAsString("MessageId"));
    }

    /** Accepts or stops the live session with the user (LiveViewStatusSet, as AcceptLiveCallback and StopLiveCallback). */
    public void setLive(String toNumber, String liveViewStatus, double latitude, double longitude, float accuracy) throws Exception {
        call("LiveViewStatusSet", "ToMobileNo", "+" + toNumber, "LiveViewStatus", liveViewStatus, "Latitude", Double.toString(latitude),
                "Longitude", Double.toString(longitude), "Accuracy", Double.toString(accuracy));
    }

    /**
     * In a live session: sends where the friend is to the live server over its websocket, as
     * WebSocketManager does (the connection stays open for the next).
     */
    public void sendLive(double latitude, double longitude, float accuracy) throws Exception {
        if (live == null) {
            live = new WebSocketClient(URI.create("wss://live.server.example:8181")) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception error) {
                }
            };
            live.connectBlocking();
        }
        live.send("{\"cLiveViewLocation_Arguments\":{\"IndoorVenue\":\"\",\"Latitude\":" + latitude + ",\"Accuracy\":" + accuracy
                + ",\"Username\":\"" + number + "\",\"IndoorFloor\":\"\",\"Action\":1,\"Longitude\":" + longitude + ",\"Password\":\""
                + password + "\"}}");
    }

    /** Suggests a meeting place with a message (SuggestMeetingPlaceCallback); the message id. */
    public long suggestPlace(String toNumber, String type, String method, String placeId, String name, String address,
            double latitude, double longitude, String message) throws Exception {
        return Long.parseLong(call("SendMessageWithMeetingPlace", "MessageType", "MeetingPlace", "ToMobileNo", "+" + toNumber,
                "MeetingPlaceId", placeId, "MeetingPlaceMethod", method, "MeetingPlaceType", type, "LocationName", name,
                "LocationStreetAddress", address, "Longitude", Double.toString(longitude), "Latitude", Double.toString(latitude),
                "CustomSearchText", "", "Chat", message).getPropertyAsString("MessageId"));
    }

    /** Accepts the meeting place suggested in that message (AcceptMeetingPlaceCallback); the message id. */
    public long acceptPlace(String toNumber, long suggestionId) throws Exception {
        return Long.parseLong(call("SendMessage", "MessageType", "Meeting_place_Accepted", "ToMobileNo", "+" + toNumber,
                "ParentMessageId", Long.toString(suggestionId)).getPropertyAsString("MessageId"));
    }

    /** The messages waiting for the friend (CheckMessages2), each then acknowledged (CheckMessagesReceived). */
    public List<SoapObject> checkMessages() throws Exception {
        SoapObject messages = (SoapObject) call("CheckMessages2").getProperty("Messages");
        List<SoapObject> found = new ArrayList<>();
        for (int i = 0; i < messages.getPropertyCount(); i++) {
            SoapObject message = (SoapObject) messages.getProperty(i);
            found.add(message);
            call("CheckMessagesReceived", "MessageIds", message.getPropertyAsString("MessageId"));
        }
        return found;
    }

    /**
     * Calls a method with the fields given as name, value pairs, after the friend's Username and
     * (once signed up) Password, as WsCallbackWithPassword does. The result element; a Status other
     * than OK is an error.
     */
    public SoapObject call(String method, String... fields) throws Exception {
        SoapObject request = new SoapObject(SoapConstants.SERVICE_NAMESPACE, method);
        if (password != null) {
            request.addProperty("Username", number);
            request.addProperty("Password", password);
        }
        for (int i = 0; i < fields.length; i += 2) {
            request.addProperty(fields[i], fields[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        new HttpTransportSE(SoapConstants.SERVICE_URL).call(SoapConstants.SERVICE_NAMESPACE + method, envelope);
        SoapObject result = (SoapObject) envelope.getResponse();
        if (!"OK".equals(result.getPropertyAsString("Status"))) {
            throw new IllegalStateException(name + "'s " + method + ": " + result.getPropertyAsString("Status"));
        }
        return result;
    }

    /** Suggests a live session to the user for that many minutes (LiveViewSetup, as SuggestLiveCallback sends it). */
    public void suggestLive(String toNumber, int minutes, double latitude, double longitude, float accuracy) throws Exception {
        call("LiveViewSetup", "ToMobileNo", "+" + toNumber, "Latitude", Double.toString(latitude), "Longitude", Double.toString(longitude),
                "Accuracy", Double.toString(accuracy), "SessionTimeout", Integer.toString(minutes), "Message", null, "IndoorVenue", "",
                "IndoorFloor", "");
    }
}
