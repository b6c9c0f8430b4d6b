package messaging;

import com.brirefen.android.client.SoapConstants;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import phone.PhoneNetwork;

/**
 * Stand-in for a friend's phone with the app on it: another user of the messaging server, who
 * signs up by number and texted code and then calls the server's SOAP methods over HTTPS the way
 * the app's callbacks call them (the same ksoap2 envelopes, SoapConstants' URL and namespace). The
 * code texted to the friend's number is read where the phone network keeps what each number heard.
 * call() is any method; the wrappers below are the ones the starts use.
 */
public class Friend {
    public final String number;
    public final String name;
    private final PhoneNetwork network;
    private String password;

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
}
