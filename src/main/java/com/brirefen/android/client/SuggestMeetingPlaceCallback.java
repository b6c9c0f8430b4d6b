/*
 * Sends a meeting-place suggestion to one contact and keeps the local PoiEvent in step with the
 * result. setParameters saves the event as "pending" and then fills the request from the event's
 * fields. processInBackground keeps the event only when the call succeeds and the response carries
 * a non-zero message id. Otherwise it deletes the event, clears the contact's last POI event and
 * refreshes the contact in EchoCache. processInUi broadcasts the event and the network status.
 */
package com.brirefen.android.client;

import static com.brirefen.android.client.SoapConstants.*;
import android.app.Activity;
import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.EchoCache;

import org.ksoap2.serialization.SoapObject;

public class SuggestMeetingPlaceCallback extends WsCallbackWithPassword {

    public static final String EXTRA_NETWORK_STATUS = "networkStatus";

    public static final String EXTRA_POI_EVENT = "poiEvent";

    /**
     * Broadcast action carrying the PoiEvent under EXTRA_POI_EVENT and the status under
     * EXTRA_NETWORK_STATUS.
     */
    public static final String ACTION_MEETING_PLACE_SENT = "poiSent";

    private Echo echo;

    private PoiEvent poiEvent;

    private Activity activity;

    public SuggestMeetingPlaceCallback(Activity activity, Echo echo, PoiEvent poiEvent) {
        super(PoiSuggestMessage.METHOD);
        this.echo = echo;
        this.poiEvent = poiEvent;
        this.activity = activity;
    }

    public void setParameters(SoapObject request) {
        // The event is persisted as pending before the base class adds its parameters, so the
        // store holds it even while the call is in flight.
        poiEvent.setNetworkStatus("pending");
        EchoApp.getInstance().getEchoStore().saveEvent(poiEvent);

        super.setParameters(request);

        // MESSAGE_TYPE and TO_MOBILE_NO come from the inherited Message keys.
        request.addProperty(PoiSuggestMessage.MESSAGE_TYPE, PoiSuggestMessage.TYPE_SUGGEST);
        request.addProperty(PoiSuggestMessage.TO_MOBILE_NO, echo.getNumber());

        request.addProperty(PoiSuggestMessage.MEETING_PLACE_ID, poiEvent.getMeetingPlaceId());
        request.addProperty(PoiSuggestMessage.MEETING_PLACE_METHOD, poiEvent.getMeetingPlaceMethod());
        request.addProperty(PoiSuggestMessage.MEETING_PLACE_TYPE, poiEvent.getMeetingPlaceType());

        request.addProperty(PoiSuggestMessage.LOCATION_NAME, poiEvent.getName());
        request.addProperty(PoiSuggestMessage.LOCATION_ADDRESS, poiEvent.getLocationAddress());
        request.addProperty(PoiSuggestMessage.LONGITUDE, Double.toString(poiEvent.getLongitude()));
        request.addProperty(PoiSuggestMessage.LATITUDE, Double.toString(poiEvent.getLatitude()));
        // The custom search text is always sent empty for a suggestion.
        request.addProperty(PoiSuggestMessage.CUSTOM_SEARCH_TEXT, "");

        // The note goes under PoiSuggestMessage.MESSAGE, whose wire name is "Chat".
        request.addProperty(PoiSuggestMessage.MESSAGE, poiEvent.getMessage());
    }

    public void processInBackground() {
        poiEvent.setNetworkStatus(getStatus());
        if (ServerStatus.isOk(getStatus())) {
            // getId reads the MessageId property from the response. An OK status with an id of 0
            // is treated like a failure and falls through to the delete below.
            long messageId = getId(getResponse(), PROPERTY_MESSAGE_ID);
            if (messageId != 0) {
                // The server's id is stored on the event so later messages can refer to it.
                poiEvent.setMessageId(messageId);
                EchoApp.getInstance().getEchoStore().saveEvent(poiEvent);
                return;
            }
        }

        // The failure path: the event is deleted, the contact's pointer to it is cleared, and the
        // cached copy of the contact is updated so views stop showing the failed suggestion.
        EchoApp.getInstance().getEchoStore().deleteEvent(poiEvent);
        echo.setLastPoiEvent(null);
        EchoCache.getInstance().updateEcho(echo.getId());
    }

    public void processInUi() {
        super.processInUi();
        Intent intent = new Intent(ACTION_MEETING_PLACE_SENT);
        // This putExtra overload only compiles if PoiEvent is Serializable or Parcelable, so
        // receivers get the event object itself rather than an id.
        intent.putExtra(EXTRA_POI_EVENT, poiEvent);
        intent.putExtra(EXTRA_NETWORK_STATUS, this.getStatus());
        EchoApp.getInstance().sendBroadcast(intent);
    }
}
