package com.brirefen.android.client;

import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.PoiEvent;

import org.ksoap2.serialization.SoapObject;

/**
 * Accepts a suggested meeting place. The PoiEvent (already "outAccept") is saved as pending, then
 * kept with the accept's message id, or turned back to the suggestion on failure.
 */
public class AcceptMeetingPlaceCallback extends WsCallbackWithPassword {

    private String toMobileNo;

    private PoiEvent poiEvent;

    public AcceptMeetingPlaceCallback(String toMobileNo, PoiEvent poiEvent) {
        super(SoapConstants.PoiAcceptMessage.METHOD);
        this.toMobileNo = toMobileNo;
        this.poiEvent = poiEvent;
    }

    public void setParameters(SoapObject request) {
        poiEvent.setNetworkStatus("pending");
        EchoApp.getInstance().getEchoStore().saveEvent(poiEvent);

        super.setParameters(request);

        request.addProperty(SoapConstants.PoiAcceptMessage.MESSAGE_TYPE, SoapConstants.PoiAcceptMessage.TYPE_ACCEPT);
        request.addProperty(SoapConstants.PoiAcceptMessage.TO_MOBILE_NO, toMobileNo);
        request.addProperty(SoapConstants.PoiAcceptMessage.PARENT_MESSAGE_ID, Long.toString(poiEvent.getMessageId()));
    }

    public void processInBackground() {
        poiEvent.setNetworkStatus(getStatus());
        // The accept becomes the row's message, with the suggestion as its parent, as an incoming
        // accept is stored.
        long messageId = ServerStatus.isOk(getStatus()) ? getId(getResponse(), SoapConstants.PROPERTY_MESSAGE_ID) : 0;
        if (messageId != 0) {
            poiEvent.setMessageParentId(poiEvent.getMessageId());
            poiEvent.setMessageId(messageId);
            poiEvent.saveMapScreenShot();
        } else {
            poiEvent.setMessageType(PoiEvent.TYPE_IN_SUGGEST);
        }
        EchoApp.getInstance().getEchoStore().saveEvent(poiEvent);
    }

    public void processInUi() {
        super.processInUi();
        Intent intent = new Intent(SuggestMeetingPlaceCallback.ACTION_MEETING_PLACE_SENT);
        intent.putExtra(SuggestMeetingPlaceCallback.EXTRA_POI_EVENT, poiEvent);
        intent.putExtra(SuggestMeetingPlaceCallback.EXTRA_NETWORK_STATUS, this.getStatus());
        EchoApp.getInstance().sendBroadcast(intent);
    }
}
