/*
 * Keeps progress bookkeeping in three concurrent maps so loader threads can write while another
 * thread reads: the latest LoadState per name, the expected byte total of each counting stream
 * being read, and explicit current/total counters per name. summarize adds up every unfinished
 * stream and counter into one ProgressSummary and, as a side effect, drops each item whose current
 * count has reached its total. States are only ever replaced, never removed.
 */
package com.daltato.resource;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.CountingInputStream;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class ProgressTracker {
	private final ConcurrentMap<String, StateEntry> states = Maps.newConcurrentMap();
	private final ConcurrentMap<CountingInputStream, Long> streamSizes = Maps.newConcurrentMap();
	private final ConcurrentMap<String, ProgressCounter> progressByResource = Maps.newConcurrentMap();


	public Collection<StateEntry> getStates() {
		// Returns a copy, so callers can iterate it while other threads keep changing states.
		return new ArrayList<StateEntry>(states.values());
	}


	public void setState(String resourceName, LoadState state) {
		states.put(resourceName, new StateEntry(state, resourceName));
	}


	public void updateProgress(String resourceName, long current, long total) {
		ProgressCounter counter = new ProgressCounter();
		// putIfAbsent makes creation race-free: if another thread already registered a counter,
		// the new one is discarded and the existing one is updated.
		ProgressCounter existing = progressByResource.putIfAbsent(resourceName, counter);
		(existing != null ? existing : counter).set(current, total);
	}


	public void removeProgress(String resourceName) {
		progressByResource.remove(resourceName);
	}


	public void trackStream(CountingInputStream inputStream, long totalBytes) {
		// The stream itself is the key, so each tracked download counts separately even for the
		// same resource name.
		streamSizes.put(inputStream, totalBytes);
	}


	public void untrackStream(CountingInputStream inputStream) {
		streamSizes.remove(inputStream);
	}


	public ProgressSummary summarize() {
		ProgressSummary results = new ProgressSummary();

		ArrayList<CountingInputStream> toRemove = Lists.newArrayList();
		for (Map.Entry<CountingInputStream, Long> entry : streamSizes.entrySet()) {
			long totalBytes = entry.getValue();
			long currentBytes = entry.getKey().getCount();

			// An item counts as finished once current reaches total; a stream whose Content-Length
			// was unknown has total -1, so with a count of 0 it is dropped at the first summary.
			if (currentBytes >= totalBytes) {
				toRemove.add(entry.getKey());
				continue;
			}

			// Two unfinished streams at 40 of 100 and 10 of 50 bytes give currentBytes 50,
			// totalBytes 150 and count 2.
			results.currentBytes += currentBytes;
			results.totalBytes += totalBytes;
			results.count += 1;
		}

		// Finished streams are removed only after the scan over the map is complete.
		for (CountingInputStream stream : toRemove) {
			untrackStream(stream);
		}

		ArrayList<String> progressToRemove = Lists.newArrayList();
		for (Map.Entry<String, ProgressCounter> entry : progressByResource.entrySet()) {
			long currentBytes = entry.getValue().current;
			long totalBytes = entry.getValue().total;

			if (currentBytes >= totalBytes) {
				progressToRemove.add(entry.getKey());
				continue;
			}

			results.currentBytes += currentBytes;
			results.totalBytes += totalBytes;
			results.count += 1;
		}

		for (String resourceName : progressToRemove) {
			removeProgress(resourceName);
		}

		return results;
	}


	/**
	 * Totals over unfinished items only; count is how many streams and counters contributed.
	 */
	public static class ProgressSummary {
		public long totalBytes;
		public long currentBytes;
		public int count;
	}


	public static class ProgressCounter {
		public long current;
		public long total;


		public void set(long current, long total) {
			this.current = current;
			this.total = total;
		}
	}


	public static class StateEntry {
		public final LoadState state;
		public final String resourceName;
		public final String timestamp;
		private final String description;


		public StateEntry(LoadState state, String resourceName) {
			this.state = state;
			this.resourceName = resourceName;
			// The time is taken when the entry is created and formatted with the default locale's
			// time format.
			this.timestamp = DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis()));

			// Keeps only the text after the last '/', or the whole name when there is none
			// (lastIndexOf gives -1), so "maps/a.bin" in state DONE reads as "<time>: a.bin -
			// DONE".
			String fileName = resourceName.substring(resourceName.lastIndexOf('/') + 1);
			description = timestamp + ": " + fileName + " - " + state;
		}


		@Override
		public String toString() {
			return description;
		}
	}


	public enum LoadState {
		DOWNLOADING,
		LOADING,
		PROCESSING,
		DONE,
		ERROR,
		UNKNOWN
	}

}
