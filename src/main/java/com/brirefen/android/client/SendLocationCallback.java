/*
 * Sends a location to one echo through "SendMessageWithLocation", either as a reply to an earlier
 * message or as a "Where_Are_You" request, and settles the echo's last location event from the
 * result. setParameters marks that event pending and saves it before building the request.
 * processInBackground records the server status and then keeps, restores or deletes the event.
 * processInUi broadcasts the status under ACTION and tells the listener, which receives null when
 * the event was deleted.
 */
package com.brirefen.android.client;

import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.ui.popup.SmsDialogHelper;
import com.brirefen.android.utils.EchoPreferencesManager;

import org.ksoap2.serialization.SoapObject;

public class SendLocationCallback extends WsCallbackWithPassword {
	public static final String ACTION = "locationSent";  // action for broadcasting response receipt	
	public static final String EXTRA_NETWORK_STATUS = "networkStatus"; // value for broadcasted result
	
	private Echo echo;
	private EchoLocation location;
	private SendLocationListener listener;

	public SendLocationCallback(Echo echo, EchoLocation location, SendLocationListener listener) {
		super("SendMessageWithLocation");		
		this.echo = echo;
		this.location = location;
		this.listener = listener;
	}
	
	@Override
	public void setParameters(SoapObject object) {
		// The echo must already have a last location event; its message type decides which kind of
		// request is sent.
		LocationEvent locationEvent = echo.getLastLocationEvent();
		locationEvent.setNetworkStatus("pending");
		// save pending state of locationEvent object
		EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
		super.setParameters(object);
		object.addProperty("ToMobileNo", echo.getNumber());
		
		String messageType = "Where_Are_You";
		// An "outLocation" event answers an earlier message, so that message's id is sent as the
		// parent id.
		if (locationEvent.getMessageType().equals("outLocation")){
			messageType = "Location";
			object.addProperty("ParentMessageId", Long.toString(locationEvent.getMessageId()));
		}
		object.addProperty("MessageType", messageType);
		object.addProperty("Latitude", Double.toString(location.getLatitude()));
		object.addProperty("Longitude", Double.toString(location.getLongitude()));
		object.addProperty("Accuracy", Double.toString(location.getAccuracy()));
		object.addProperty("IndoorVenue", LocationServiceHelper.getInstance().getBestAddress());
		object.addProperty("IndoorFloor", null);		
	}
	
	@Override
	public void processInBackground() {
		LocationEvent locationEvent = echo.getLastLocationEvent();
		locationEvent.setNetworkStatus(getStatus());
		if (ServerStatus.isOk(getStatus())){
			long messageId = getId(getResponse(), "MessageId");
			if (messageId != 0){
				locationEvent.setMessageId(messageId);
				// A waiting hidden location becomes the visible one and the event takes that
				// location's own time; otherwise the event is dated now.
				if (locationEvent.getMessageType().equals("outLocation") && !locationEvent.getHiddenLocation().isEmpty()){
					locationEvent.setVisibleLocation(locationEvent.getHiddenLocation());
					locationEvent.setHiddenLocation(null);
					locationEvent.setDateCreated(locationEvent.getVisibleLocation().getTime());
				}
				else{
					locationEvent.setDateCreated(System.currentTimeMillis());					
				}
				EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
				EchoPreferencesManager.increaseNumberOfSentReceivedEchoes();
				return;
			}
		}
		
		// For a recipient who is not registered or not activated, the reply's invitation text is
		// sent by SMS, the event is kept and the status becomes OK so later steps and the listener
		// see success.
		if (ServerStatus.recipientNotRegistered(getStatus())) {
			String invitation = getString(getResponse(), "InvitationParameter");
			SmsDialogHelper.sendSms(null, echo.getNumber(), invitation);
			EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
			setStatus(ServerStatus.OK);
		}
		else if (locationEvent.getPreviousMessageType() != null) {
			locationEvent.setMessageType(locationEvent.getPreviousMessageType());
			EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
		}
		else {
			EchoApp.getInstance().getEchoStore().deleteEvent(locationEvent);
			echo.setLastLocationEvent(null);
		}
	}
	
	@Override
	public void processInUi() {
		super.processInUi();
		Intent intent = new Intent(ACTION);
		intent.putExtra(EXTRA_NETWORK_STATUS, getStatus());
		EchoApp.getInstance().sendBroadcast(intent);
		if (listener != null) {
			listener.onLocationSent(echo.getLastLocationEvent(), getStatus());
		}
	}
}
