/*
 * Extends the map view so that each touch also goes to a gesture detector, whose scroll callback
 * notifies the registered ScrollObservers while the map still handles the event itself.
 */
package com.daltato.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

import java.util.concurrent.CopyOnWriteArrayList;

public class OutdoorMapView extends MapView {
	private final GestureDetector.OnGestureListener scrollListener = new OutdoorScrollListener(this);
	private final GestureDetector gestureDetector;

	/**
	 * Copy-on-write lets observers be added or removed while a scroll notification is iterating.
	 */
	final CopyOnWriteArrayList<ScrollObserver> observers;

	public interface ScrollObserver {
		void onScrolled();
	}

	public OutdoorMapView(Context context) {
		super(context, "YOUR_GOOGLE_MAPS_API_KEY");
		setClickable(true);
		gestureDetector = new GestureDetector(scrollListener);
		observers = new CopyOnWriteArrayList<OutdoorMapView.ScrollObserver>();
	}

	public void addObserver(ScrollObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(ScrollObserver observer) {
		observers.remove(observer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector only observes; the return value comes from the map view.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
