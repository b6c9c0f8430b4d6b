// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: converts
// between points and pixels of the map view as it is now.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	GeoPoint fromPixels(int x, int y);

	/** Fills out (a new Point when null) with the view pixel of the point and returns it. */
	Point toPixels(GeoPoint in, Point out);

	float metersToEquatorPixels(float meters);
}
