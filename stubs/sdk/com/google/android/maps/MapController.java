// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: moves and
// zooms a MapView. Moves finish at once, so there is never an animation or a pan to stop.
package com.google.android.maps;

import android.graphics.Point;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void stopPanning() {
	}

	public void stopAnimation(boolean jumpToFinish) {
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** False when already at the closest zoom level. */
	public boolean zoomIn() {
		int zoom = mapView.getZoomLevel();
		return mapView.setZoom(zoom + 1) != zoom;
	}

	/** False when already at the farthest zoom level. */
	public boolean zoomOut() {
		int zoom = mapView.getZoomLevel();
		return mapView.setZoom(zoom - 1) != zoom;
	}

	/** Zooms in keeping the point under pixel (x, y) at that pixel. */
	public boolean zoomInFixing(int x, int y) {
		GeoPoint fixed = mapView.getProjection().fromPixels(x, y);
		if (!zoomIn()) {
			return false;
		}
		Point now = mapView.getProjection().toPixels(fixed, null);
		mapView.moveTo(mapView.getProjection().fromPixels(mapView.getWidth() / 2 + now.x - x,
				mapView.getHeight() / 2 + now.y - y));
		return true;
	}

	/** Takes the closest zoom level at which the view still shows both spans (microdegrees). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = mapView.setZoom(MapView.MAX_ZOOM);
		while (zoom > MapView.MIN_ZOOM
				&& (mapView.getLatitudeSpan() < latSpanE6 || mapView.getLongitudeSpan() < lonSpanE6)) {
			zoom = mapView.setZoom(zoom - 1);
		}
	}
}
