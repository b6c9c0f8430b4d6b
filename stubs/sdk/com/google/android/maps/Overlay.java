// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: a layer
// that MapView draws over the map and offers touches to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the overlay took the touch, so the map does not pan. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
