/*
 * Turns a list of echoes into inbox rows, one for each echo that yields an event. getEvent picks
 * each echo's representative event, and setEchoes rebuilds the adapter's contents from scratch,
 * sorting active live sessions first and other rows newest first. getTimeText appends the distance
 * to the echo's last visible location.
 */
package com.brirefen.android.widget;

import android.content.Context;
import android.location.Location;

import com.brirefen.android.Profile;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.model.Event;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.widget.utils.EventComparators;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InboxEventsAdapter extends EventsAdapter {
	
	/**
	 * Scratch list rebuilt by each setEchoes call; the adapter's own list is refilled from it
	 * through clear and add.
	 */
	private final List<EchoEventHolder> eventHolders = new ArrayList<EchoEventHolder>();

	public InboxEventsAdapter(Context context, List<Echo> echoes) {
		super(context, new ArrayList<EchoEventHolder>());
		setEchoes(echoes);
	}
	
	/**
	 * Synchronized, so two rebuilds on one adapter cannot interleave their clearing and refilling
	 * of eventHolders.
	 */
	public synchronized void setEchoes(List<Echo> echoes) {
		eventHolders.clear();
		for (Echo echo : echoes) {
			Event event = getEvent(echo);
			if (event != null) {
				EchoEventHolder eventAndEcho = new EchoEventHolder();
				eventAndEcho.echo = echo;
				eventAndEcho.event = event;
				eventHolders.add(eventAndEcho);
			}
		}
		
		Collections.sort(eventHolders, new UnreadEventsReverseComparator());
		
		clear();
		for (EchoEventHolder eventHolder : eventHolders) {
			add(eventHolder);
		}
		notifyDataSetChanged();
		
		setShowSeconds(true);
	}
	
	@Override
	protected String getTimeText(Echo echo, Event event) {
		String timeText = super.getTimeText(echo, event);
		Location myLocation = LocationServiceHelper.getInstance().getLocation();
		// The distance is added only when the echo's last location event has a non-empty visible
		// location and the device location is known; otherwise only the time is shown.
		boolean showDistance = echo.getLastLocationEvent() != null && !echo.getLastLocationEvent().getVisibleLocation().isEmpty() && myLocation != null;
		if (showDistance) {
			timeText += " (" + LocationUtils.getDistanceText(echo.getLastLocationEvent().getVisibleLocation(), myLocation, Profile.getDistanceUnit()) + ")";
		}
		return timeText;
	}
	
	/**
	 * The newest unread event wins. With none unread, the last location event is used, and without
	 * one the newest of the last events. Sorting reorders the echo's own lists in place.
	 */
	private Event getEvent(Echo echo) {
		Event event;
		List<Event> unreadEvents = echo.getUnreadEvents();
		if (unreadEvents.size() > 0) {
			Collections.sort(unreadEvents, EventComparators.getReverseDateComparator());
			event = unreadEvents.get(0);
		} else {
			LocationEvent lastLocationEvent = echo.getLastLocationEvent();
			if (lastLocationEvent == null) {
				List<Event> lastEvents = echo.getLastEvents();
				Collections.sort(lastEvents, EventComparators.getReverseDateComparator());
				event = lastEvents.get(0);
			} else {
				if (lastLocationEvent.getMessageType().equals("outRequestLocation")) {
					event = lastLocationEvent;	
				} else {
					event = echo.getLastLocationEvent();
				}
			}
		}
		return event;
	}
	
	private static class UnreadEventsReverseComparator implements Comparator<EchoEventHolder> {

		@Override
		public int compare(EchoEventHolder entity1, EchoEventHolder entity2) {
			int result = 0;
			if (entity1 != null && entity2 != null && entity1.event != null && entity2.event != null) {
				Event event1 = entity1.event;
				Event event2 = entity2.event;
				// Active live events come first and compare by id; all others sort newest first.
				// Null holders or events compare as equal.
				boolean live1 = event1 instanceof LocationEvent && ((LocationEvent) event1).isActiveLive();
				boolean live2 = event2 instanceof LocationEvent && ((LocationEvent) event2).isActiveLive();
				if (live1 && live2) {
					// With two live events, ids 3 and 7 put id 3 first.
					result = Long.compare(event1.getId(), event2.getId());
				} else if (live1 != live2) {
					result = live1 ? -1 : 1;
				} else {
					// The arguments are swapped, so a later creation date sorts earlier.
					result = Long.compare(entity2.event.getDateCreated(), entity1.event.getDateCreated());
				}
			}
			return result;
		}
	}
	
}
