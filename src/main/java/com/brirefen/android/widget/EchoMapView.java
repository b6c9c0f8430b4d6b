/*
 * Extends the Google Maps MapView to keep zoom at or above a minimum and to frame a set of
 * Locations. zoomToLocations works out a target span in E6 degree units from the points and their
 * accuracy, and it pans there with animateTo. It then runs a Runnable from getZoomRunnable that
 * steps the zoom level out or in until the visible span fits. computeScroll and the gesture
 * detector report map movement to two optional listeners. Helpers convert between degrees, E6
 * integers, pixels and rough meter distances.
 */
package com.brirefen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.List;

public class EchoMapView extends MapView {

	/**
	 * Degrees scaled to E6 integers, so latitude 60.1699 becomes 60169900.
	 */
	private static final double DEGREES_MULTIPLIER = 1E6;
	public static final int MAX_ZOOM_LEVEL = 17;
	public static final int DEFAULT_ZOOM_LEVEL = 15;
	public static final int MIN_ZOOM_LEVEL = 2;
	
	public interface MapScrollListener{
		public void onMapScroll();
	}
	
	public interface MapPanListener{
		public void onMapPan();
	}

	private GestureDetector gestureDetector;
	
	private MapScrollListener mapScrollListener;
	private MapPanListener mapPanListener;
	/**
	 * Compared with the current center on each computeScroll to detect movement.
	 */
	private GeoPoint previousMapCenter = new GeoPoint(0, 0);
	
	/**
	 * Center seen on the last draw, used to recentre the map when the zoom falls below the
	 * minimum.
	 */
	private GeoPoint minZoomMapCenter = new GeoPoint(0, 0);

	public EchoMapView(Context context, String apiKey) {
		super(context, apiKey);
		
		gestureDetector = new GestureDetector(new GestureReactor());
	}

	public EchoMapView(Context context, AttributeSet attributeSet) {	
		super(context, attributeSet);
		
		gestureDetector = new GestureDetector(new GestureReactor());
	}

	public EchoMapView(Context context, AttributeSet attributeSet, int test) {	
		super(context, attributeSet, test);
		
		gestureDetector = new GestureDetector(new GestureReactor());
	}

	public GeoPoint locationToGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * DEGREES_MULTIPLIER), (int) (longitude * DEGREES_MULTIPLIER));
	}
	
	public GeoPoint locationToGeoPoint(Location location){
		return locationToGeoPoint(location.getLatitude(), location.getLongitude());
	}
	
	@Override
	public void draw(Canvas canvas){
		
		// Keep the map at or above the minimum zoom level so that the
		// screen is always full of map - no white areas.
		int zoom = getZoomLevel();
		
		// Zooms in one step for each missing level, so zoom 0 takes two zoomIn calls to reach 2.
		if (zoom < MIN_ZOOM_LEVEL){
			getController().animateTo(minZoomMapCenter);
			for (int i = zoom; i < MIN_ZOOM_LEVEL; i++){
				getController().zoomIn();
			}
		}
		
		// Recorded after any correction, so the next too-far zoom returns to this center.
		minZoomMapCenter = getMapCenter();
		
		super.draw(canvas);
	}
	
	/**
	 * Zooms map view and centers it so that all locations are visible.
 	 */
	public void zoomToLocations(List<Location> locations){

		// An empty list leaves running pans and animations untouched.
		if (locations.size() == 0){
			return;
		}

		getController().stopPanning();
		getController().stopAnimation(true);
		
		if (locations.size() == 1){
			
			// The span is four times the accuracy: 25 m gives 100 m, which metersDegrees turns
			// into 898 E6 units.
			int size = metersDegrees((int)(locations.get(0).getAccuracy()*4));
			
			GeoPoint geoPoint = locationToGeoPoint(locations.get(0).getLatitude(), locations.get(0).getLongitude());
			
			getController().animateTo(geoPoint);
			// getZoomRunnable reads the current spans now to choose a direction. The run is
			// delayed 500 ms, after the animateTo starts.
			postDelayed(getZoomRunnable(size, size), 500);
			
		}else{			
			
			GeoPoint temp = locationToGeoPoint(locations.get(0)); 
			
			int minLatitude = temp.getLatitudeE6();
			int maxLatitude = temp.getLatitudeE6();
			
			float maxAccuracy = locations.get(0).getAccuracy();
			
			int minLongitude = temp.getLongitudeE6();
			int maxLongitude = temp.getLongitudeE6();
			
			// Find maximums
			for (Location location : locations){
				GeoPoint geoPoint = locationToGeoPoint(location);
				
				minLatitude = Math.min(minLatitude, geoPoint.getLatitudeE6());
				maxLatitude = Math.max(maxLatitude, geoPoint.getLatitudeE6());
				minLongitude = Math.min(minLongitude, geoPoint.getLongitudeE6());
				maxLongitude = Math.max(maxLongitude, geoPoint.getLongitudeE6());
				
				maxAccuracy = Math.max(maxAccuracy, location.getAccuracy());
			}
			
			// spans to look at
			final double mapMultiplier = 1.5d;
			// A 1.5 margin widens the box: a latitude range of 10000 E6 units becomes 15000.
			int latitudeSpan = (int) Math.abs((maxLatitude - minLatitude)*mapMultiplier);
			int longitudeSpan = (int) Math.abs((maxLongitude - minLongitude)*mapMultiplier);
			
			// Spans are at least four times the largest accuracy.
			if (degreesMeters(longitudeSpan) < maxAccuracy*4){
				longitudeSpan = metersDegrees((int) (maxAccuracy*4));
			}
			
			if (degreesMeters(latitudeSpan) < maxAccuracy*4){
				latitudeSpan = metersDegrees((int) (maxAccuracy*4));
			}
			
			post(getZoomRunnable(latitudeSpan, longitudeSpan));
		    
			// Then lets just return the MapController back to the middle, 
			// so that any maxima don't get off-screen.
			GeoPoint geoPoint = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
			getController().animateTo(geoPoint);
		}
		
	}
	
	/**
	 * Zooms out if either current span is smaller than the target, and otherwise zooms in.
	 */
	private Runnable getZoomRunnable(final int latSpanToZoom, final int longSpanToZoom){
		
		final int currentLatSpan = getLatitudeSpan();
		final int currentLongSpan = getLongitudeSpan();
		
		if (currentLatSpan < latSpanToZoom || currentLongSpan < longSpanToZoom){
			
			return new Runnable() {
				
				@Override
				public void run() {
					
					// Don't allow zooming before view has been drawn.
					if (getWidth() == 0 || getHeight() == 0){
						return;
					}
					
					boolean canZoomOut = true;

					// Steps out one level at a time while both spans stay within the target. When
					// either one exceeds it, it steps back in one level, and zoomToSpan makes the
					// final adjustment.
					while (canZoomOut && getZoomLevel() > MIN_ZOOM_LEVEL) {
						canZoomOut = getController().zoomOut();

						int latSpan = getLatitudeSpan();
						int longSpan = getLongitudeSpan();

						if ((latSpan <= latSpanToZoom) && (longSpan <= longSpanToZoom)) {
							// wide enough
						} else {
							getController().zoomIn();
							canZoomOut = false;
						}
					}

					getController().zoomToSpan(latSpanToZoom, longSpanToZoom);
				}
			};
		}else{
			return new Runnable() {
				
				@Override
				public void run() {
					// Don't allow zooming before view has been drawn.
					if (getWidth() == 0 || getHeight() == 0){
						return;
					}
					
					boolean canZoomIn = true;

					// Steps in while both spans still cover the target, and steps back out once
					// either drops below it, stopping at MAX_ZOOM_LEVEL.
					while (canZoomIn && getZoomLevel() < MAX_ZOOM_LEVEL) {
						canZoomIn = getController().zoomIn();
						int latSpan = getLatitudeSpan();
						int longSpan = getLongitudeSpan();

						if ((latSpan >= latSpanToZoom) && (longSpan >= longSpanToZoom)) {
						} else {
							getController().zoomOut();
							canZoomIn = false;
						}
					}
				}
			};
		}
		
	}
	
	public void setMapScrollListener(MapScrollListener mapScrollListener){
		this.mapScrollListener = mapScrollListener;
	}
	
	public void setMapPanListener(MapPanListener mapPanListener){
		this.mapPanListener = mapPanListener;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		// Fires for any change of center between frames, including programmatic animations. The
		// previous center is updated even when no listener is set.
		if (mapScrollListener != null && !previousMapCenter.equals(getMapCenter()) ) {
			mapScrollListener.onMapScroll();
		} 
		
		previousMapCenter = getMapCenter();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The detector's return value is ignored, so MapView always handles the event as well.
		gestureDetector.onTouchEvent(ev);

		return super.onTouchEvent(ev);
	}

	private class GestureReactor extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent ev) {

			// Zooms in one level while keeping the tapped pixel at the same geographic point.
			getController().zoomInFixing((int) ev.getX(), (int) ev.getY());

			return super.onDoubleTap(ev);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Raised only for finger drags, unlike the scroll listener, which also sees animated
			// moves.
			if (mapPanListener != null){
				mapPanListener.onMapPan();
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	
	
	/**
	 * Returns the distance in meters from the top left corner to the map center.
	 */
	public int getRadius(){
		GeoPoint geoPoint = getTopLeftCorner();
		Location topLeftCorner = new Location("");
		topLeftCorner.setLatitude(from1E6(geoPoint.getLatitudeE6()));
		topLeftCorner.setLongitude(from1E6(geoPoint.getLongitudeE6()));
		geoPoint = getMapCenter();
		Location mapCenter = new Location("");
		mapCenter.setLatitude(from1E6(geoPoint.getLatitudeE6()));
		mapCenter.setLongitude(from1E6(geoPoint.getLongitudeE6()));
		// Straight-line distance from Location.distanceTo, truncated to whole meters.
		int radius = (int)topLeftCorner.distanceTo(mapCenter);
		
		return radius;
	}
	
	public GeoPoint getTopLeftCorner(){
		Rect outRect = new Rect();
		getHitRect(outRect);
		// The hit rect is in parent coordinates, so subtracting the view's own offset gives a
		// pixel local to the view.
		return getProjection().fromPixels(outRect.left - getLeft(), outRect.top - getTop());
	}
	
	public GeoPoint getBottomRight(){
		Rect outRect = new Rect();
		getHitRect(outRect);
		return getProjection().fromPixels(outRect.right - getLeft(), outRect.bottom - getTop());
	}
	
	public Point locationToPixels(double latitude, double longitude){
		GeoPoint temp = newGeoPoint(latitude, longitude);
		Point outPoint = new Point();
		return getProjection().toPixels(temp, outPoint);
	}
	
	public GeoPoint newGeoPoint(double latitude, double longitude){
		return new GeoPoint(to1E6(latitude), to1E6(longitude));
	}
	
	public int to1E6(double degree){
		return (int)(degree*1E6);
	}
	
	public double from1E6(long degree){
		return degree/1E6;
	}
	
	/**
	 * Converts degrees to meters roughly.
	 */
	private int degreesMeters(int degrees){
		// Uses 111.325 m for every 1000 E6 units (0.001 degree) on both axes, so 1000 units give
		// 111 m.
		return (int)((degrees/1000.0d)*111.325d);
	}
	
	/**
	 * Converts meters to degrees roughly.
	 */
	private int metersDegrees(int meters){
		// Inverse of degreesMeters: 100 m gives 898 E6 units.
		return (int)((meters*1000.0d)/111.325d);
	}

}
