package com.brirefen.android.client;

import static com.brirefen.android.client.SoapConstants.*;
import android.content.Intent;
import android.text.TextUtils;

import com.brirefen.android.EchoApp;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.model.ChatEvent;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.EchoStore;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.ui.contacts.ContactsContentObserver;
import com.brirefen.android.ui.popup.EchoFlashActivity;
import com.brirefen.android.utils.EchoCache;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Fetches the messages waiting on the server ("CheckMessages2"), stores each as the latest event
 * of its sender's echo, acknowledges them ("CheckMessagesReceived"), broadcasts
 * EchoUpdatedBroadcastReceiver.ACTION and starts the flash when the app is not in front. Each
 * child of Messages carries every field read below, empty ones as anyType{}.
 */
public class CheckMessagesCallback extends WsCallbackWithPassword {

	private ArrayList<EchoEventHolder> echoEventHolders = new ArrayList<EchoEventHolder>();
	private ArrayList<Echo> echoes = new ArrayList<Echo>();
	private Vector<Long> messageIds = new Vector<Long>();

	public CheckMessagesCallback() {
		super(METHOD_CHECK_MESSAGES2);
	}

	@Override
	public void processInBackground() {
		if (!ServerStatus.isOk(getStatus())) {
			return;
		}
		EchoStore store = EchoApp.getInstance().getEchoStore();
		SoapObject messages = (SoapObject) getResponse().getProperty(PROPERTY_MESSAGES);
		for (int i = 0; i < messages.getPropertyCount(); ++i) {
			SoapObject message = (SoapObject) messages.getProperty(i);
			// Every message is acknowledged, also those of a type kept nowhere (Chat_Received).
			messageIds.add(getId(message, PROPERTY_MESSAGE_ID));
			Echo echo = getEcho(message);
			Event event = createEvent(echo, message);
			if (event == null) {
				continue;
			}
			event.setEchoId(echo.getId());
			event.setMessageId(getId(message, PROPERTY_MESSAGE_ID));
			event.setMessageParentId(getId(message, PROPERTY_PARENT_MESSAGE_ID));
			event.setDateCreated(getDate(message, PROPERTY_DATE_CREATED));
			event.setNew(true);
			event.setNetworkStatus(ServerStatus.OK);
			store.saveEvent(event);
			// The chat shows the picture of the place that was accepted.
			if (event instanceof PoiEvent && ((PoiEvent) event).isAccepted()) {
				((PoiEvent) event).saveMapScreenShot();
			}

			EchoEventHolder holder = new EchoEventHolder();
			holder.echo = EchoCache.getInstance().getEchoById(echo.getId());
			holder.event = event;
			echoEventHolders.add(holder);
		}
		// Starts or stops the live session for accepted and stopped live views.
		LiveServiceHelper.getInstance().updateLiveEchoesFromCache();
	}

	@Override
	public void processInUi() {
		super.processInUi();
		if (messageIds.size() > 0) {
			ServiceHelper.getInstance().sendRequest(new MessagesReceivedCallback(messageIds));
		}
		Intent intent = new Intent(EchoUpdatedBroadcastReceiver.ACTION);
		intent.putParcelableArrayListExtra(EchoUpdatedBroadcastReceiver.EXTRA_ECHO_EVENT_HOLDERS, echoEventHolders);
		intent.putParcelableArrayListExtra(EchoUpdatedBroadcastReceiver.EXTRA_ECHOES, echoes);
		EchoApp.getInstance().sendBroadcast(intent);
		// Away from the app the flash tells of them; in it the screens refresh from the broadcast.
		if (echoEventHolders.size() > 0 && !EchoApp.getInstance().isTop()) {
			Intent flash = new Intent(EchoApp.getInstance(), EchoFlashActivity.class);
			flash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			EchoApp.getInstance().startActivity(flash);
		}
	}

	/**
	 * The sender's echo from the cache, or a new one named from the phone book or the message.
	 * A new or changed avatar is loaded again and the echo goes into the echoes extra.
	 */
	private Echo getEcho(SoapObject message) {
		String number = getString(message, PROPERTY_FROM_MOBILE_NUMBER);
		if (!number.startsWith("+")) {
			number = "+" + number;
		}
		Echo echo = EchoCache.getInstance().getEchoByPhoneNumber(number);
		String avatarUrl = getString(message, PROPERTY_AVATAR_URL);
		if (echo == null) {
			echo = new Echo();
			echo.setNumber(number);
			echo.setFullName(getString(message, PROPERTY_FROM_DISPLAY_NAME));
			echo.setExternalPhotoUrl(TextUtils.isEmpty(avatarUrl) ? null : avatarUrl);
			new ContactsContentObserver().updateEcho(echo);
			EchoApp.getInstance().getEchoStore().saveEcho(echo);
			// The cache loaded its photo as it took the new echo.
			if (!TextUtils.isEmpty(avatarUrl)) {
				echoes.add(echo);
			}
		} else if (!TextUtils.isEmpty(avatarUrl) && (!avatarUrl.equals(echo.getExternalPhotoUrl())
				|| (!TextUtils.isEmpty(getString(message, PROPERTY_AVATAR_CHANGE_DATE))
						&& getDate(message, PROPERTY_AVATAR_CHANGE_DATE) > echo.getPhotoLastModified()))) {
			echo.setExternalPhotoUrl(avatarUrl);
			echo.loadPhoto(true);
			EchoApp.getInstance().getEchoStore().saveEcho(echo);
			echoes.add(echo);
		}
		return echo;
	}

	/**
	 * Server message types become the incoming local types; null for a type kept nowhere.
	 */
	private Event createEvent(Echo echo, SoapObject message) {
		String type = getString(message, PROPERTY_MESSAGE_TYPE);
		if (type.equals(TYPE_CHAT)) {
			ChatEvent chatEvent = new ChatEvent();
			chatEvent.setMessageType("inChat");
			chatEvent.setMessage(getString(message, PROPERTY_CHAT_MESSAGE));
			return chatEvent;
		} else if (type.equals(TYPE_MEETING_PLACE)) {
			PoiEvent poiEvent = new PoiEvent();
			poiEvent.setMessageType(PoiEvent.TYPE_IN_SUGGEST);
			poiEvent.setLatitude(getDouble(message, PROPERTY_LATITUDE));
			poiEvent.setLongitude(getDouble(message, PROPERTY_LONGITUDE));
			poiEvent.setName(getString(message, PROPERTY_LOCATION_NAME));
			poiEvent.setLocationAddress(getString(message, PROPERTY_LOCATION_STREET_ADDRESS));
			poiEvent.setMeetingPlaceId(getString(message, PROPERTY_MEETING_PLACE_ID));
			poiEvent.setMeetingPlaceMethod(getString(message, PROPERTY_MEETING_PLACE_METHOD));
			poiEvent.setMeetingPlaceType(getString(message, PROPERTY_MEETING_PLACE_TYPE));
			poiEvent.setMessage(getString(message, PROPERTY_CHAT_MESSAGE));
			return poiEvent;
		} else if (type.equals(TYPE_MEETING_PLACE_ACCEPTED)) {
			// The accept names only the suggestion it answers; that stored suggestion becomes it.
			long parentId = getId(message, PROPERTY_PARENT_MESSAGE_ID);
			for (PoiEvent poiEvent : EchoApp.getInstance().getEchoStore().getPoiEvents(echo.getId())) {
				if (poiEvent.getMessageId() == parentId) {
					poiEvent.setMessageType(PoiEvent.TYPE_IN_ACCEPT);
					return poiEvent;
				}
			}
			return null;
		}

		String locationType = null;
		String liveStatus = getString(message, PROPERTY_LIVE_VIEW_STATUS);
		if (type.equals(TYPE_WHERE_ARE_YOU)) {
			locationType = LocationEvent.TYPE_IN_REQUEST_LOCATION;
		} else if (type.equals(TYPE_LOCATION)) {
			locationType = LocationEvent.TYPE_IN_LOCATION;
		} else if (type.equals(TYPE_LIVE) && liveStatus.equals(LIVE_STATUS_SUGGEST)) {
			locationType = LocationEvent.TYPE_IN_REQUEST_LIVE;
		} else if (type.equals(TYPE_LIVE) && (liveStatus.equals(LIVE_STATUS_ACCEPT) || liveStatus.equals(SendLiveLocation.STATUS_REQUEST_ACCEPT))) {
			locationType = LocationEvent.TYPE_IN_CONFIRM_LIVE;
		} else if (type.equals(TYPE_LIVE) && liveStatus.equals("LiveView_Request_Stop")) {
			locationType = LocationEvent.TYPE_IN_STOPPED_LIVE;
		} else {
			return null;
		}

		// The echo keeps one location event: it takes the new type and keeps what the message
		// does not say (the live timeout of an own request, the last seen location).
		LocationEvent locationEvent = LocationEvent.createOutgoingEvent(echo, locationType);
		EchoLocation location = new EchoLocation();
		location.setLatitude(getDouble(message, PROPERTY_LATITUDE));
		location.setLongitude(getDouble(message, PROPERTY_LONGITUDE));
		location.setAccuracy(getFloat(message, PROPERTY_ACCURACY));
		location.setTime(getDate(message, PROPERTY_DATE_CREATED));
		String venue = getString(message, PROPERTY_INDOOR_VENUE);
		if (!TextUtils.isEmpty(venue)) {
			location.setAddress("in " + venue);
		}
		// A request's location is shown only once it is answered (SendLocationCallback).
		if (locationType.equals(LocationEvent.TYPE_IN_REQUEST_LOCATION) || locationType.equals(LocationEvent.TYPE_IN_REQUEST_LIVE)) {
			locationEvent.setHiddenLocation(location);
		} else if (!location.isEmpty()) {
			locationEvent.setVisibleLocation(location);
		}
		if (type.equals(TYPE_LIVE)) {
			locationEvent.setLiveViewId(getId(message, PROPERTY_LIVE_VIEW_ID));
			if (getInt(message, PROPERTY_LIVE_VIEW_TIMEOUT) > 0) {
				locationEvent.setLiveSessionTimeoutMins(getInt(message, PROPERTY_LIVE_VIEW_TIMEOUT));
			}
			locationEvent.setLiveSessionStartTime(getDate(message, PROPERTY_DATE_CREATED));
		}
		return locationEvent;
	}

	/**
	 * Tells the server which messages were stored, by their ids.
	 */
	private static class MessagesReceivedCallback extends WsCallbackWithPassword {
		private Vector<Long> messageIds;

		MessagesReceivedCallback(Vector<Long> messageIds) {
			super(METHOD_CHECK_MESSAGES_RECEIVED);
			this.messageIds = messageIds;
		}

		@Override
		public void setParameters(SoapObject request) {
			super.setParameters(request);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("MessageIds");
			pi.setValue(messageIds);
			pi.setType(PropertyInfo.VECTOR_CLASS);
			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("long");
			pi2.setType(Long.class);
			pi.setElementType(pi2);
			request.addProperty(pi);
		}
	}
}
