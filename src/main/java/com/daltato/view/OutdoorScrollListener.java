/*
 * Forwards each scroll gesture on an outdoor map view to every scroll observer registered on that
 * view, then returns the superclass result.
 */
package com.daltato.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OutdoorScrollListener extends GestureDetector.SimpleOnGestureListener {
	final OutdoorMapView mapView;

	OutdoorScrollListener(OutdoorMapView view) {
		super();
		this.mapView = view;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		for (OutdoorMapView.ScrollObserver observer : mapView.observers) {
			observer.onScrolled();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
