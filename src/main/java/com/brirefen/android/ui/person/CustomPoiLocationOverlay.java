/*
 * Draws one custom POI pin fixed at the map's center, with the pin's bottom edge on the center
 * point, and reports its geographic position as the map moves under it. setVisibility(VISIBLE)
 * registers this overlay as the map's scroll listener, asks the PoiClickedListener to create a
 * PoiEvent at the center, and wraps it in a PoiItem. onMapScroll then turns the hit rect's
 * bottom-center pixel back into latitude and longitude. Type 1 shows the selected icon and type 4
 * the normal one.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.widget.EchoMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

final class CustomPoiLocationOverlay extends Overlay implements EchoMapView.MapScrollListener {
	
	public static final int ICON_CUSTOM_POI = R.drawable.ic_poi_custom;
	
	private Bitmap customPoiIcon;
	private Bitmap customPoiSelectedIcon;
	private Paint bitmapPaint;
	private EchoMapView mapView;
	private PoiItem customPoiItem;
	private PoiClickedListener poiClickedListener;
	private int visibility;
	
	public CustomPoiLocationOverlay(Context context, EchoMapView mapView) {
		Resources resources = context.getResources();
		this.customPoiIcon = BitmapFactory.decodeResource(resources, ICON_CUSTOM_POI);
		this.customPoiSelectedIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_poi_selected);
		
		bitmapPaint = new Paint();
		this.mapView = mapView;
	} 
	
	public void setPoiClickedListener(PoiClickedListener poiClickedListener) {
		this.poiClickedListener = poiClickedListener;
	}
	
	public void setVisibility(int visibility) {
		this.visibility = visibility;
		
		if (visibility != View.VISIBLE) {
			mapView.setMapScrollListener(null);
		} else {
			mapView.setMapScrollListener(this);
			// Example: a 480x800 map and a 40x60 icon give mapCenterX=(480-40)/2=220 and
			// mapCenterY=400-60=340. fromPixels(240, 400) is then the exact map center, and the
			// hit rect is (220,340,260,400).
			int mapCenterX = (mapView.getWidth() - customPoiIcon.getWidth()) / 2;
			int mapCenterY = mapView.getHeight() / 2 - customPoiIcon.getHeight();
			GeoPoint position = mapView.getProjection().fromPixels(mapCenterX + customPoiIcon.getWidth() / 2, mapCenterY + customPoiIcon.getHeight());
			
			// poiClickedListener must be set before this is made visible, because it is called
			// here without a null check.
			PoiEvent poiEvent = poiClickedListener.createCustomPoi(mapView.from1E6(position.getLatitudeE6()), mapView.from1E6(position.getLongitudeE6()));
			customPoiItem = new PoiItem(poiEvent);
			customPoiItem.setType(4);
			customPoiItem.setHitRect(new Rect(mapCenterX, mapCenterY, customPoiIcon.getWidth() + mapCenterX, customPoiIcon.getHeight() + mapCenterY));
		}
	}
	
	public int getVisibility() {
		return visibility;
	}
	
	public Point getCustomPoiTopCenter() {
		int customPoiCenterX = mapView.getWidth() / 2;
		// Y is the top of an icon whose bottom sits on the vertical center, using the selected
		// icon's height while the POI is selected.
		int customPoiCenterY = mapView.getHeight() / 2 - getDisplayedIcon().getHeight();

		return new Point(customPoiCenterX, customPoiCenterY);
	}
	
	public void setSelected(boolean selected) {
		if (customPoiItem != null) {
			if (selected) {
				customPoiItem.setType(1);
			} else {
				customPoiItem.setType(4);
			}
			
			mapView.invalidate();
		}
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Draws only when the visibility is neither GONE nor INVISIBLE and an item exists. The hit
		// rect is rebuilt on each draw so it matches the size of the icon currently shown.
		if (visibility != View.GONE && visibility != View.INVISIBLE && customPoiItem != null) {
			Bitmap currentCustomPoiIcon = getDisplayedIcon();
			
			int mapCenterX = (mapView.getWidth() - currentCustomPoiIcon.getWidth()) / 2;
			int mapCenterY = mapView.getHeight() / 2 - currentCustomPoiIcon.getHeight();
			canvas.drawBitmap(currentCustomPoiIcon, mapCenterX, mapCenterY, bitmapPaint);
			customPoiItem.setHitRect(new Rect(mapCenterX, mapCenterY, currentCustomPoiIcon.getWidth() + mapCenterX, currentCustomPoiIcon.getHeight() + mapCenterY));
		}
	}
	
	private Bitmap getDisplayedIcon() {
		return customPoiItem == null ? customPoiIcon : 
						(customPoiItem.getType() == 1) ? customPoiSelectedIcon : customPoiIcon;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		
		// a search result turns into a dropped pin once the map is touched
		if (visibility == View.VISIBLE && customPoiItem != null && customPoiItem.getPoiEvent().getMessageType().equals("searchResult")) {
			customPoiItem.getPoiEvent().setMessageType("dropPin");
			customPoiItem.setType(4);

			poiClickedListener.onCustomPoiMoved(customPoiItem.getPoiEvent());
		}

		// Returns false so the map still handles the touch, for example to pan.
		return false;
	}

	@Override
	public void onMapScroll() {
		if (customPoiItem != null) {
			// The bottom-center pixel of the hit rect is the pin's tip, which sits on the map
			// center.
			GeoPoint geoPoint = mapView.getProjection().fromPixels(customPoiItem.getHitRect().centerX(), customPoiItem.getHitRect().bottom);
			customPoiItem.getPoiEvent().setLatitude(mapView.from1E6(geoPoint.getLatitudeE6()));
			customPoiItem.getPoiEvent().setLongitude(mapView.from1E6(geoPoint.getLongitudeE6()));
			
			if (poiClickedListener != null) {
				poiClickedListener.onCustomPoiMoved(customPoiItem.getPoiEvent());
			}
		}
	}
}
