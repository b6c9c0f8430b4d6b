package com.daltato.multilocation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Doubles;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.settings.Parameters;
import com.daltato.util.AccessPoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to gather up AP observations (specifically, MACs and visibility events) over the last 
 * time window
 */
public class ScanWindow {
	/**
	 * apCounts maps each MAC to the number of entries in the held events that carry it. A MAC is
	 * visible while that count is above zero.
	 */
	private final long windowNanos;
	private final LinkedList<IndependentWifiScans> events = Lists.newLinkedList();
	private final Map<Long,Integer> apCounts;

	public ScanWindow(Parameters parameters) {
		this.windowNanos = parameters.getWifiHistoryTimespanNanos();
		this.apCounts = Maps.newHashMap();
	}
	
	public Set<Long> getVisibleMacs() {
		return Collections.unmodifiableSet(apCounts.keySet());
	}
	
	/**
	 * Assemble a single event concatenating all the observations in this window.
	 */
	public IndependentWifiScans combinedEvent() {
		// An empty window yields empty lists and timestamp 0.
		long latestTimestamp = 0;
		List<AccessPoint> entries = Lists.newArrayList();
		List<Double> independencies = Lists.newArrayList();
		for (IndependentWifiScans event : events) {
			if (event == null) {
				continue;
			}
			entries.addAll(event.entries);
			independencies.addAll(Doubles.asList(event.independencePowers));
			latestTimestamp = Math.max(latestTimestamp, event.timestampNanos);
		}
		return new IndependentWifiScans(independencies, entries, latestTimestamp);
	}
	
	/**
	 * The new event's MACs are counted before old events are evicted, and it is queued after. Only
	 * the head is checked, so eviction stops at the first event still in range. An event exactly
	 * windowNanos older than the new one is kept.
	 */
	public void add(IndependentWifiScans independentWifiScanEvent) {
		// Add APs from this most recent wifi event
		for (AccessPoint entry : independentWifiScanEvent.entries) {
			if (!apCounts.containsKey(entry.mac)) {
				apCounts.put(entry.mac, 1);
			} else {
				apCounts.put(entry.mac, apCounts.get(entry.mac) + 1);
			}
		}
		
		// Remove APs from wifi events that are now too old
		while (!events.isEmpty() && events.peek().timestampNanos + windowNanos < independentWifiScanEvent.timestampNanos) {
			// Remove APs referenced by oldest event in the window
			IndependentWifiScans oldestEvent = events.poll();
			for (AccessPoint a : oldestEvent.entries) {
				// Decrements once per entry, matching the increments made when the event was
				// added, so repeated MACs balance out.
				apCounts.put(a.mac, apCounts.get(a.mac) - 1);
				if (apCounts.get(a.mac) == 0) {
					apCounts.remove(a.mac);
				}
			}
		}
		
		// Remember most recent event
		events.offer(independentWifiScanEvent);
	}
}
