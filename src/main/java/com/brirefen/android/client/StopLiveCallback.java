/*
 * Ends a live-location session with one contact by calling the live-status-set operation with a
 * stop status and the caller's current position. Building the request also removes the contact
 * from LiveServiceHelper's live set, so the local removal happens whether or not the call
 * succeeds. Afterwards the callback can record the call's network status on the contact's last
 * location event. It then refreshes the live list and broadcasts the status to the app.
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

public class StopLiveCallback extends WsCallbackWithPassword {
    public static final String EXTRA_NETWORK_STATUS = "networkStatus";

    /**
     * Broadcast action sent from processInUi, with the network status under EXTRA_NETWORK_STATUS.
     */
    public static final String ACTION = "liveStop";

    private Echo echo;

    private Location location;

    /**
     * When false, processInBackground leaves the stored location event untouched.
     */
    private boolean updateDb;

    public StopLiveCallback(Echo echo, Location location, boolean updateDb) {
        super(METHOD_LIVE_STATUS_SET);
        this.echo = echo;
        this.location = location;
        this.updateDb = updateDb;
    }

    public void setParameters(SoapObject request) {
        super.setParameters(request);
        // Removal is done here, while the request is being built, so it does not depend on the
        // server's answer.
        LiveServiceHelper.getInstance().removeLiveEcho(echo);

        request.addProperty(PROPERTY_TO_MOBILE_NO, echo.getNumber());
        // A literal status; no SoapConstants field holds this value.
        request.addProperty(PROPERTY_LIVE_VIEW_STATUS, "LiveView_Request_Stop");
        request.addProperty(PROPERTY_LATITUDE, Double.toString(location.getLatitude()));
        request.addProperty(PROPERTY_LONGITUDE, Double.toString(location.getLongitude()));
        // getAccuracy returns a float, widened to double here, so 12.5f is sent as "12.5".
        request.addProperty(PROPERTY_ACCURACY, Double.toString(location.getAccuracy()));
    }

    public void processInBackground() {
        super.processInBackground();
        if (updateDb){
            // Requires echo to already have a last location event when updateDb is true; a null
            // here would throw.
            LocationEvent event = echo.getLastLocationEvent();
            event.setNetworkStatus(getStatus());
            EchoApp.getInstance().getEchoStore().saveEvent(event);
        }
    }

    public void processInUi() {
        super.processInUi();
        // Refreshes the live echoes after the removal done in setParameters, then tells listeners
        // the call finished.
        LiveServiceHelper.getInstance().updateLiveEchoes();
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_NETWORK_STATUS, this.getStatus());
        EchoApp.getInstance().sendBroadcast(intent);
    }


}
