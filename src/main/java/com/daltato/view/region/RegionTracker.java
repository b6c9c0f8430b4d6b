/*
 * Keeps its own copy of the given regions. On each location update it finds the region containing
 * the point on that floor, shows its name or a fallback text in an optional label, and, when the
 * match changes, moves the selected flag from the old region to the new one and notifies every
 * listener.
 */
package com.daltato.view.region;

import android.widget.TextView;

import com.daltato.datarun.model.Point2d;
import com.daltato.view.overlay.TransformNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Tracks the current regions of interest and notifies listeners when the current region changes.
 * 
 */
public class RegionTracker extends TransformNode {

	private ArrayList<Region> regions;
	private Vector<RegionListener> listeners;
	private TextView label;

	public RegionTracker(List<Region> regions) {
		super( null);
		this.regions = new ArrayList<Region>(regions);
		this.listeners = new Vector<RegionListener>();
	}

	public void addRegionListener(RegionListener listener) {
		listeners.add(listener);
	}

	public Region findRegion(Point2d loc, String floorId) {
		// When regions overlap, the first match in list order wins.
		for (Region region : regions) {
			if (region.contains(loc, floorId))
				return region;
		}
		return null;
	}

	private Region currentRegion;

	public void updateLocation(Point2d coordinateOfUser, final String floorId) {
		final Region nearestRegion = findRegion(coordinateOfUser,floorId);
		if (this.label != null) {
			String s;
			if (nearestRegion != null)
				s = nearestRegion.toString();
			else
				s = "No nearby region.";

			final String s1 = s;
			// post queues setText on the label's UI thread instead of setting the text directly
			// from the calling thread.
			this.label.post(new Runnable() {
				@Override
				public void run() {
					RegionTracker.this.label.setText(s1);
				}
			});
		}

		// This is a reference comparison, so listeners fire only when the region changes,
		// including a change to null when the user leaves every region.
		if (nearestRegion != currentRegion) {
			if (currentRegion != null)
				currentRegion.selected = false;
			currentRegion = nearestRegion;
			if (currentRegion != null)
				currentRegion.selected = true;
			for (RegionListener listener : listeners) {
				listener.onRegionChanged(nearestRegion);
			}
		}
	}

	/**
	 * Listener interface for notifying UI elements when the region changes.
	 */
	public interface RegionListener {
		public void onRegionChanged(Region newRegion);
	}
}
