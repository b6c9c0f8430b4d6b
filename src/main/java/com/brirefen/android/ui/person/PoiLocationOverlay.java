/*
 * Map overlay that draws a marker icon for each point of interest and turns a single tap on a
 * marker into a selection. setPoiEvents rebuilds the item list, typing each item from its message
 * type, and forces a redraw; draw projects each location to pixels, picks the icon by item type
 * and stores the drawn bounds on the item. Tap handling tests only those stored bounds, and
 * selection works by swapping the tapped item's type to TYPE_SELECTED while a shared field keeps
 * its former type.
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
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.widget.EchoMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PoiLocationOverlay extends Overlay {
	private Paint bitmapPaint;
	private Bitmap regularPoiIcon;
	private Bitmap suggestedPoiIcon;
	private Bitmap acceptedPoiIcon;
	private Bitmap selectedPoiIcon;
	/**
	 * Starts at zero, which equals View.VISIBLE, so markers show and take taps until setVisibility
	 * changes it.
	 */
	private int visibility;
	private EchoMapView mapView;
	private GestureDetector gestureDetector;
	private PoiClickedListener poiClickedListener;

	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	/**
	 * Type the selected item had before it became TYPE_SELECTED, so it can be given back when
	 * another marker is tapped.
	 */
	private int selectedItemType = PoiItem.TYPE_REGULAR;

	public PoiLocationOverlay(Context context, EchoMapView mapView) {
		Resources resources = context.getResources();
		this.regularPoiIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_poi_regular);
		this.selectedPoiIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_poi_selected);
		this.suggestedPoiIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_poi_suggested);
		this.acceptedPoiIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_poi_accepted);

		bitmapPaint = new Paint();
		this.mapView = mapView;

		gestureDetector = new GestureDetector(new OverlayGestureListener());
	}

	public void setPoiEvents(List<PoiEvent> poiEvents) {
		poiItems.clear();

		for (PoiEvent poi : poiEvents) {
			PoiItem poiItem = new PoiItem(poi);

			// Any other message type leaves the item at its default TYPE_REGULAR; a null type
			// would throw on equals.
			String messageType = poi.getMessageType();
			if (messageType.equals("searchResult")) {
				poiItem.setType(PoiItem.TYPE_REGULAR);
			} else if (messageType.equals("inSuggest") || messageType.equals("outSuggest")) {
				poiItem.setType(PoiItem.TYPE_SUGGESTED);
			} else if (messageType.equals("outAccept") || messageType.equals("inAccept")) {
				poiItem.setType(PoiItem.TYPE_ACCEPTED);
			}
			poiItems.add(poiItem);
		}
		// Redrawing also fills in each new item's hit rect, which stays empty and untappable until
		// the first draw.
		mapView.invalidate();
	}

	public void setPoiClickedListener(PoiClickedListener poiClickedListener) {
		this.poiClickedListener = poiClickedListener;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public List<GeoPoint> getGeoPoints() {
		List<GeoPoint> points = new ArrayList<GeoPoint>(poiItems.size());
		for (PoiItem poiItem : poiItems) {
			PoiEvent poiEvent = poiItem.getPoiEvent();
			points.add(mapView.newGeoPoint(poiEvent.getLatitude(), poiEvent.getLongitude()));
		}
		return points;
	}

	public List<Location> getLocations() {
		List<Location> points = new ArrayList<Location>();
		for (PoiItem poiItem : poiItems) {
			PoiEvent poiEvent = poiItem.getPoiEvent();

			Location loc = new Location("");
			loc.setLatitude(poiEvent.getLatitude());
			loc.setLongitude(poiEvent.getLongitude());
			points.add(loc);
		}
		return points;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			return;
		}

		for (PoiItem poiItem : poiItems) {
			PoiEvent poiEvent = poiItem.getPoiEvent();
			Point point = this.mapView.locationToPixels(poiEvent.getLatitude(), poiEvent.getLongitude());

			// TYPE_CUSTOM and any unknown type fall through to the regular icon.
			Bitmap icon = regularPoiIcon;
			switch (poiItem.getType()) {
			case PoiItem.TYPE_REGULAR:
				icon = regularPoiIcon;
				break;
			case PoiItem.TYPE_SUGGESTED:
				icon = suggestedPoiIcon;
				break;
			case PoiItem.TYPE_ACCEPTED:
				icon = acceptedPoiIcon;
				break;
			case PoiItem.TYPE_SELECTED:
				icon = selectedPoiIcon;
				break;
			}

			// Anchors the icon's bottom centre on the location: a point at (100, 200) with a 32x40
			// icon draws from (84, 160), giving hit rect (84, 160, 116, 200).
			int iconX = point.x - (icon.getWidth() / 2);
			int iconY = point.y - icon.getHeight();
			canvas.drawBitmap(icon, iconX, iconY, bitmapPaint);

			poiItem.setHitRect(new Rect(iconX, iconY, iconX + icon.getWidth(), iconY + icon.getHeight()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Any value other than VISIBLE passes the touch on to the map.
		if (visibility != View.VISIBLE) {
			return false;
		}

		// The detector's result is returned, so a tap the listener claims is consumed and other
		// gestures fall through to the map.
		return gestureDetector.onTouchEvent(event);
	}

	private class OverlayGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();

			PoiItem selectedPoiItem = null;

			// Tests hit rects from the last draw in list order; the first containing item wins
			// where icons overlap.
			Iterator<PoiItem> i = poiItems.iterator();
			while (i.hasNext()) {
				PoiItem poiItem = i.next();
				if (poiItem.getHitRect().contains(x, y)) {
					selectedPoiItem = poiItem;
					break;
				}
			}

			if (selectedPoiItem != null) {
				// The item selected before gets its own type back; the others keep theirs.
				Iterator<PoiItem> i2 = poiItems.iterator();
				while (i2.hasNext()) {
					PoiItem tempItem = i2.next();
					if (tempItem.getType() == PoiItem.TYPE_SELECTED) {
						tempItem.setType(selectedItemType);
					}
				}

				// Restoring must come before saving: tapping the already selected item first
				// resets it to its old type, which is then saved again, so it stays selected and
				// keeps that type to restore.
				selectedItemType = selectedPoiItem.getType();
				selectedPoiItem.setType(PoiItem.TYPE_SELECTED);
				if (poiClickedListener != null) {
					poiClickedListener.onPoiClicked(selectedPoiItem.getPoiEvent());
				}

				mapView.invalidate();
			} else {
				// A miss returns false so the tap reaches the map.
				return false;
			}

			return true;
		}
	}
}
