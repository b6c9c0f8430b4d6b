/*
 * The request runs in three steps. setParameters marks the echo's last location event pending and
 * saves it before the request is built. processInBackground stores the server status and either
 * stamps the session start or restores the previous message type. processInUi adds the echo to the
 * live set on success, refreshes the live echoes in every case, and broadcasts ACTION with the
 * status.
 */
package com.brirefen.android.client;

import static com.brirefen.android.client.SoapConstants.*;
import android.content.Intent;
import android.location.Location;

import com.brirefen.android.EchoApp;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;

import org.ksoap2.serialization.SoapObject;

/**
 * Accepts the peer's live session request. The echo's last location event (already "outConfirmLive")
 * is saved as pending, then kept, or turned back to the request on failure.
 */
public class AcceptLiveCallback extends WsCallbackWithPassword {
    public static final String EXTRA_NETWORK_STATUS = "networkStatus";

    public static final String ACTION = "liveAccept";

    private Echo echo;

    /**
     * This must be non-null, because setParameters reads its latitude, longitude and accuracy.
     */
    private Location location;

    public AcceptLiveCallback(Echo echo, Location location) {
        super(METHOD_LIVE_STATUS_SET);
        this.echo = echo;
        this.location = location;
    }

    public void setParameters(SoapObject request) {
        // The echo must already have a last location event. Both later steps fetch it again and
        // save it again.
        LocationEvent event = echo.getLastLocationEvent();
        event.setNetworkStatus("pending");
        EchoApp.getInstance().getEchoStore().saveEvent(event);

        super.setParameters(request);

        request.addProperty(PROPERTY_TO_MOBILE_NO, echo.getNumber());
        request.addProperty(PROPERTY_LIVE_VIEW_STATUS, LIVE_STATUS_ACCEPT);
        request.addProperty(PROPERTY_LATITUDE, Double.toString(location.getLatitude()));
        request.addProperty(PROPERTY_LONGITUDE, Double.toString(location.getLongitude()));
        request.addProperty(PROPERTY_ACCURACY, Double.toString(location.getAccuracy()));
    }

    public void processInBackground() {
        super.processInBackground();

        LocationEvent event = echo.getLastLocationEvent();
        // The status is recorded whether it is OK or a failure.
        event.setNetworkStatus(getStatus());

        // The session runs from the moment it is accepted.
        if (ServerStatus.isOk(getStatus())) {
            event.setDateCreated(System.currentTimeMillis());
            event.setLiveSessionStartTime(System.currentTimeMillis());
        } else if (event.getPreviousMessageType() != null) {
            event.setMessageType(event.getPreviousMessageType());
        }
        EchoApp.getInstance().getEchoStore().saveEvent(event);
    }

    public void processInUi() {
        super.processInUi();
        if (ServerStatus.isOk(getStatus())) {
            LiveServiceHelper.getInstance().addLiveEcho(echo);
        }
        // This runs on success and on failure, so a failed accept also refreshes the live state.
        LiveServiceHelper.getInstance().updateLiveEchoes();
        Intent intent = new Intent(ACTION);
        // Receivers of ACTION read this status string to see whether the accept worked.
        intent.putExtra(EXTRA_NETWORK_STATUS, this.getStatus());
        EchoApp.getInstance().sendBroadcast(intent);
    }
}
