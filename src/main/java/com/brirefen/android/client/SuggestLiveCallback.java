/*
 * Asks the service to start a live-location session with one contact via the LiveViewSetup
 * operation. Building the request marks the contact's last location event "pending" and saves it.
 * The request sends the caller's position and the event's session timeout. processInBackground
 * then stores the real status: on success the event is kept with a fresh creation time. On failure
 * it falls back to the previous message type, or deletes the event when there is none. processInUi
 * broadcasts the outcome.
 */
package com.brirefen.android.client;

import static com.brirefen.android.client.SoapConstants.*;
import android.content.Intent;
import android.location.Location;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;

import org.ksoap2.serialization.SoapObject;

public class SuggestLiveCallback extends WsCallbackWithPassword {
    public static final String EXTRA_NETWORK_STATUS = "networkStatus";

    public static final String ACTION = "liveSuggest";

    private static final String METHOD = "LiveViewSetup";

    private Echo echo;

    private Location location;

    public SuggestLiveCallback(Echo echo, Location location) {
        super(METHOD);
        this.echo = echo;
        this.location = location;
    }

    public void setParameters(SoapObject request) {
        // The event is saved as pending before the request goes out, and processInBackground
        // replaces that status with getStatus().
        LocationEvent event = echo.getLastLocationEvent();
        event.setNetworkStatus("pending");

        EchoApp.getInstance().getEchoStore().saveEvent(event);

        super.setParameters(request);

        request.addProperty(PROPERTY_TO_MOBILE_NO, echo.getNumber());
        request.addProperty(PROPERTY_LATITUDE, Double.toString(location.getLatitude()));
        request.addProperty(PROPERTY_LONGITUDE, Double.toString(location.getLongitude()));
        request.addProperty(PROPERTY_ACCURACY, Double.toString(location.getAccuracy()));

        // The minutes value is narrowed from long to int, so 15 becomes 15. Values beyond the int
        // range would lose their high bits.
        int timeout = new Long(event.getLiveSessionTimeoutMins()).intValue();

        // The timeout is added as an int, while the coordinates above are added as strings.
        request.addProperty(LiveLocationMessage.SESSION_TIMEOUT, timeout);
        // No message text accompanies a live-session request, and the indoor fields below are sent
        // empty.
        request.addProperty(PROPERTY_MESSAGE, null);
        request.addProperty(LiveLocationMessage.INDOOR_VENUE, "");
        request.addProperty(LiveLocationMessage.INDOOR_FLOOR, "");

    }

    public void processInBackground() {
        super.processInBackground();

        LocationEvent event = echo.getLastLocationEvent();
        event.setNetworkStatus(getStatus());

        // On success the creation time is reset to now, so the event is dated by when the server
        // accepted it.
        if (ServerStatus.isOk(getStatus())) {
            event.setDateCreated(System.currentTimeMillis());
            EchoApp.getInstance().getEchoStore().saveEvent(event);
        } else {
            // A failed request rolls the event back to its earlier message type when one was
            // recorded. The failing network status set above is kept on the saved event.
            if (event.getPreviousMessageType() != null) {
                event.setMessageType(event.getPreviousMessageType());
                EchoApp.getInstance().getEchoStore().saveEvent(event);
            } else {
                // With nothing to roll back to, the event is removed and the contact's in-memory
                // reference cleared, so it no longer points at a deleted record.
                EchoApp.getInstance().getEchoStore().deleteEvent(event);
                echo.setLastLocationEvent(null);
            }
        }
    }

    public void processInUi() {
        super.processInUi();
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_NETWORK_STATUS, this.getStatus());
        EchoApp.getInstance().sendBroadcast(intent);
    }
}
