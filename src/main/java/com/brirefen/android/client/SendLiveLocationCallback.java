/*
 * Sends this device's position to "LiveViewSendLocation" and reconciles the local set of live
 * echoes with the list the server returns. processInBackground parses each returned item into a
 * temporary Echo holding its latest location and session end time, then updateLiveEchoes copies
 * these into matching live echoes and marks missing ones as stopped. After a failed request or a
 * parse error, removeExpiredLiveEchoes drops only echoes whose session has run out. Echoes to drop
 * are gathered in echoesToRemove and handed to LiveServiceHelper in processInUi.
 */
package com.brirefen.android.client;

import android.text.TextUtils;
import android.util.Log;

import com.brirefen.android.EchoApp;
import com.brirefen.android.live.LiveServiceHelper;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

public class SendLiveLocationCallback extends WsCallbackWithPassword {
	public static final String TAG = "Live";
	
	private EchoLocation location;
	/**
	 * Cleared at the start of each processInBackground, so processInUi removes only echoes found
	 * in the latest run.
	 */
	private List<Echo> echoesToRemove = new ArrayList<Echo>();

	public SendLiveLocationCallback(EchoLocation location) {
		super("LiveViewSendLocation");
		this.location = location;
	}
	
	@Override
	public void setParameters(SoapObject object) {
		super.setParameters(object);
		object.addProperty("Latitude", Double.toString(location.getLatitude()));
		object.addProperty("Longitude", Double.toString(location.getLongitude()));
		object.addProperty("IndoorVenue", LocationServiceHelper.getInstance().getBestAddress());
		object.addProperty("Accuracy", Double.toString(location.getAccuracy()));
		Log.d(TAG, new Date() + ": Sending location");
	}
	
	@Override
	public void processInBackground() {
		super.processInBackground();
		echoesToRemove.clear();
		if (!ServerStatus.isOk(getStatus())) {
			removeExpiredLiveEchoes();
		}
		else {
			List<Echo> newEchoes = new ArrayList<Echo>();
			// On a parse error a partial list is not reconciled; as after a failed request, only
			// echoes whose session has timed out are dropped.
			try {
				SoapObject root = getResponse();		
				SoapObject object = (SoapObject)root.getProperty("LiveViewLocationItems");
				for (int i = 0; i < object.getPropertyCount(); ++i) {
					SoapObject curObject = (SoapObject)object.getProperty(i);
					Echo echo = new Echo();
					// A "+" is prefixed to the username so it can be compared with live echo
					// numbers in getNewEcho.
					String phoneNumber = "+" + getString(curObject, "Username");
					echo.setNumber(phoneNumber);
					
					String fullName = getString(curObject, "DisplayName");
					echo.setFullName(fullName);	
					
					LocationEvent locationEvent = new LocationEvent();
					EchoLocation location = new EchoLocation();
					location.setLatitude(getDouble(curObject, "Latitude"));
					location.setLongitude(getDouble(curObject, "Longitude"));
					location.setAccuracy(getFloat(curObject, "Accuracy"));
					String address = getString(curObject, "IndoorVenue");
					// With no indoor venue the address is looked up from the coordinates; a venue
					// name is shown as "in <venue>".
					if (TextUtils.isEmpty(address)) {
						address = LocationUtils.findAddress(location.getLatitude(), location.getLongitude(), location.getAccuracy());
					}
					else {
						address = "in " + address;
					}
					location.setAddress(address);
					location.setTime(getDate(curObject, "DateCreated"));
					locationEvent.setVisibleLocation(location);
					locationEvent.setDateCreated(getDate(curObject, "DateCreated"));
					// Here the field holds the session end time: now plus the remaining seconds,
					// e.g. 120 seconds left gives now + 120000 ms.
					long sessionRemainingMillis = getInt(curObject, "SessionRemainSeconds") * 1000;
					locationEvent.setLiveSessionStartTime(System.currentTimeMillis() + sessionRemainingMillis);
					
					echo.setLastLocationEvent(locationEvent);
					newEchoes.add(echo);					
				}
			} catch (Exception e) {
				Log.e(TAG, new Date() + ": Failed to parse live echoes", e);
				removeExpiredLiveEchoes();
				return;
			}
			updateLiveEchoes(newEchoes);
		}
	}

	
	@Override
	public void processInUi() {
		super.processInUi();
		LiveServiceHelper.getInstance().updateLiveEchoes();
		LiveServiceHelper.getInstance().removeLiveEchoes(echoesToRemove);
	}

	/**
	 * For each live echo whose last event is not "outStoppedLive", finds the server entry with the
	 * same number; if none exists the event becomes "inStoppedLive", is saved and queued for
	 * removal, otherwise the new location and session time replace the stored ones.
	 */
	private void updateLiveEchoes(List<Echo> newEchoes) {
		Log.d(TAG, new Date() + ": Received " + newEchoes.size() + " live echoes");
		Set<Echo> liveEchoes = LiveServiceHelper.getInstance().getLiveEchoes();
		for (Echo echo: liveEchoes) {
			LocationEvent locationEvent = echo.getLastLocationEvent();
			if (locationEvent == null || locationEvent.getMessageType().equals("outStoppedLive")) {
				continue;
			}
			Echo newEcho = getNewEcho(newEchoes, echo.getNumber());
			if (newEcho == null) {
				locationEvent.setMessageType("inStoppedLive");
				echoesToRemove.add(echo);
				EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
			}
			else {
				Log.d(TAG, new Date() + ": " + newEcho.getNumber() + "; " + newEcho.getLastLocationEvent().getDateCreated());
				// The creation date is refreshed only when the location's time changed, so a
				// repeated fix does not look new.
				if (locationEvent.getVisibleLocation().getTime() != newEcho.getLastLocationEvent().getVisibleLocation().getTime()) {
					locationEvent.setDateCreated(System.currentTimeMillis());
				}
				locationEvent.setVisibleLocation(newEcho.getLastLocationEvent().getVisibleLocation());
				// Turns the end time back into a start time by subtracting the timeout, e.g. an
				// end at T with a 30 minute timeout stores T minus 1800000 ms, matching the
				// elapsed-time test in removeExpiredLiveEchoes.
				locationEvent.setLiveSessionStartTime(newEcho.getLastLocationEvent().getLiveSessionStartTime() - locationEvent.getLiveSessionTimeoutMins() * 60 * 1000L);
				EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
			}
		}		
	}

	/**
	 * Returns the first entry with an equal number, or null when none matches.
	 */
	private Echo getNewEcho(List<Echo> newEchoes, String phoneNumber) {
		for (Echo newEcho: newEchoes) {
			if (TextUtils.equals(newEcho.getNumber(), phoneNumber)) {
				return newEcho;
			}
		}
		return null;
	}

	private void removeExpiredLiveEchoes() {
		Set<Echo> liveEchoes = LiveServiceHelper.getInstance().getLiveEchoes();
		for (Echo echo: liveEchoes) {
			LocationEvent locationEvent = echo.getLastLocationEvent();
			if (locationEvent == null) {
				continue;
			}			
			// Expired once more than the timeout has passed since the session start, e.g. over
			// 1800000 ms for a 30 minute timeout.
			boolean doRemove = System.currentTimeMillis() - locationEvent.getLiveSessionStartTime() > locationEvent.getLiveSessionTimeoutMins() * 60 * 1000L; 
			if (!doRemove) {
				continue;
			}
			locationEvent.setMessageType("inStoppedLive");
			echoesToRemove.add(echo);
			EchoApp.getInstance().getEchoStore().saveEvent(locationEvent);
		}			
	}
	
}
