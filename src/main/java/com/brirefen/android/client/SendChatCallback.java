/*
 * Sends one chat message to an echo's number through "SendMessageWithChat", stores the resulting
 * event and broadcasts the outcome. setParameters saves a new event before the request is built,
 * processInBackground stamps the current time and status on it and saves it again, and processInUi
 * broadcasts the status under ACTION_MESSAGE_SENT for any registered receiver.
 */
package com.brirefen.android.client;

import android.app.Activity;
import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoStore;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SendChatCallback extends WsCallbackWithPassword {
	public static final String ACTION_MESSAGE_SENT = "messageSent";  // action for broadcasting response receipt	
	public static final String EXTRA_NETWORK_STATUS = "networkStatus"; // value for broadcasted result
	private Echo echo;
	private ChatEvent event;
	private Activity activity;
	
	public SendChatCallback(Activity activity, Echo echo, ChatEvent event) {
		super("SendMessageWithChat");
		this.activity = activity;
		this.echo = echo;
		this.event = event;
	}
	
	@Override
	public void setParameters(SoapObject object) {
		// An id of 0 marks an event not yet stored; saving it here gives it a stored record even
		// if the request later fails.
		if (event.getId() == 0) {
			EchoApp.getInstance().getEchoStore().saveEvent(event);
		}
		
		super.setParameters(object);
		object.addProperty("MessageType", "Chat");
		object.addProperty("ToMobileNo", echo.getNumber());
		object.addProperty("Chat", event.getMessage());
	}
	
	@Override
	public void processInBackground() {
		event.setDateCreated(new Date().getTime());
		event.setNetworkStatus(getStatus());
		EchoStore storage = EchoApp.getInstance().getEchoStore();
		if (!ServerStatus.isOk(getStatus())) {
			storage.saveEvent(event);
		}
		else {
			// A zero MessageId leaves the message type unchanged, so the event is saved with its
			// status but without being marked "outChat".
			long messageId = getId(getResponse(), "MessageId");
			if (messageId != 0) {
				event.setMessageId(messageId);
				event.setMessageType("outChat");
				storage.saveEvent(event);
			}
			else {
				storage.saveEvent(event);
			}
		}
	}
	
	@Override
	public void processInUi() {
		super.processInUi();
		Intent intent = new Intent(ACTION_MESSAGE_SENT);
		intent.putExtra(EXTRA_NETWORK_STATUS, getStatus());
		EchoApp.getInstance().sendBroadcast(intent);
	}
}
