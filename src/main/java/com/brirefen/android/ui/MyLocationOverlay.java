/*
 * Draws the user's current position on the map as a blue dot bitmap centred on the projected
 * point, under a translucent accuracy circle with a solid edge, plus an optional popup label above
 * the dot. The position is seeded from LocationServiceHelper at construction and replaced by each
 * non-null onLocationChanged update, which invalidates the map so draw runs again. Each draw
 * records the dot's screen bounds in locationHitRect, and the single-tap handler tests taps
 * against those bounds to show or hide the label.
 */
package com.brirefen.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brirefen.android.R;
import com.brirefen.android.location.EchoLocationListener;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.widget.EchoMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * This handles drawing and onTouch behavior for the current user's location overlay on the map view.
 */
public class MyLocationOverlay extends Overlay implements EchoLocationListener {
    private EchoMapView mapView;
    private Rect mapViewHitRect = new Rect();
    /**
     * Filled only by draw, so it holds the bounds from the last draw and stays empty until the
     * first one, so earlier taps miss.
     */
    private Rect locationHitRect = new Rect();
    private boolean enabled = true;
    private Location location;


    private Bitmap locationCircleBitmap;
    private float locationCircleSize;
    private Paint bitmapPaint;
    private Paint accuracyCirclePaint;
    private Paint accuracyCirleEdgePaint;
    private Paint popupPaint;
    private GestureDetector gestureDetector;
    private Bitmap popupBitmap;
    private int popupWidth;
    private int popupHeight;
    private boolean showLabel;

    public MyLocationOverlay(EchoMapView mv) {
        mapView = mv;

        bitmapPaint = new Paint();

        locationCircleBitmap = BitmapFactory.decodeResource(mv.getResources(), R.drawable.dot_blue);
        // The width serves as both width and height of the dot in draw and in the hit rect.
        locationCircleSize = locationCircleBitmap.getWidth();

        accuracyCirclePaint = new Paint();
        accuracyCirclePaint.setStyle(Paint.Style.FILL);
        accuracyCirclePaint.setAntiAlias(true);
        accuracyCirclePaint.setARGB(0x7f, 0xb2, 0xbe, 0xd4);

        accuracyCirleEdgePaint = new Paint();
        accuracyCirleEdgePaint.setStyle(Paint.Style.STROKE);
        accuracyCirleEdgePaint.setARGB(0xff, 23, 124, 247);
        accuracyCirleEdgePaint.setStrokeWidth(2f);
        accuracyCirleEdgePaint.setAntiAlias(true);

        // May be null; nothing is drawn until a non-null location arrives.
        location = LocationServiceHelper.getInstance().getLocation();

        gestureDetector = new GestureDetector(new OverlayGestureListener());
    }

    /**
     * Returns false while there is no location yet.
     */
    public boolean isLocationDotOutsideScreen() {
        boolean outsideScreen = false;
        if (location != null) {
            Point point = mapView.locationToPixels(location.getLatitude(), location.getLongitude());
            outsideScreen = !isLocationVisible(point, location.getAccuracy());
        }
        return outsideScreen;
    }

    public void showLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    @Override
    public void draw(Canvas canvas, MapView mv, boolean shadow) {
        if (enabled && location != null) {
            Point point = mapView.locationToPixels(location.getLatitude(), location.getLongitude());
            // Centres the bitmap on the point: with a 20 px dot at (100, 50), cleft is 90, ctop is
            // 40, and the hit rect spans 90 to 110 by 40 to 60.
            float cleft = point.x - locationCircleSize / 2f;
            float ctop = point.y - locationCircleSize / 2f;
            // Converts the accuracy in meters to pixels at the current zoom using the equator
            // scale.
            float radius = mv.getProjection().metersToEquatorPixels(location.getAccuracy());
            // The fill goes first and the edge stroke over it, then the dot last so it stays on
            // top of both circles.
            canvas.drawCircle(point.x, point.y, radius, accuracyCirclePaint);
            canvas.drawCircle(point.x, point.y, radius, accuracyCirleEdgePaint);
            canvas.drawBitmap(locationCircleBitmap, cleft, ctop, bitmapPaint);
            locationHitRect.left = (int) cleft;
            locationHitRect.top = (int) ctop;
            locationHitRect.right = locationHitRect.left + (int) locationCircleSize;
            locationHitRect.bottom = locationHitRect.top + (int) locationCircleSize;

            if (showLabel) {
                drawLabel(canvas, point);
            }
        }
    }

    private void drawLabel(Canvas canvas, Point point) {
        // Decoded once on first use, with the size cached for later draws.
        if (popupBitmap == null) {
            popupBitmap = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.me_popup);
            popupPaint = new Paint();

            popupWidth = popupBitmap.getWidth();
            popupHeight = popupBitmap.getHeight();
        }

        int left = point.x - (popupWidth / 2);
        // Places the popup's bottom edge on the dot's top edge: a 60x30 popup with a 20 px dot at
        // (100, 50) gives left 70 and top 10.
        int top = point.y - popupHeight - ((int) locationCircleSize / 2);
        canvas.drawBitmap(popupBitmap, left, top, popupPaint);
    }

    @Override
    public void onLocationChanged(EchoLocation location) {
        // Null updates are ignored, so the last known location stays on screen.
        if (location != null) {
            this.location = location;
            mapView.invalidate();
        }
    }

    public GeoPoint getGeoPoint() {
        return location == null ? null : mapView.newGeoPoint(location.getLatitude(), location.getLongitude());
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        // The tap handler returns false, so taps are not consumed here.
        return gestureDetector.onTouchEvent(e);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean isLocationVisible(Point point, float accuracy) {
        // Grows the map rect on each side by the accuracy radius in pixels, truncated to int. A
        // point slightly off the view then still counts as visible.
        int accuracyInPixels = (int) mapView.getProjection().metersToEquatorPixels(accuracy);
        // With a 480x800 view and a 10 px accuracy radius, the rect becomes -10 to 490 by -10 to
        // 810.
        mapViewHitRect.set(0, 0, mapView.getWidth(), mapView.getHeight());
        mapViewHitRect.left -= accuracyInPixels;
        mapViewHitRect.right += accuracyInPixels;
        mapViewHitRect.top -= accuracyInPixels;
        mapViewHitRect.bottom += accuracyInPixels;
        return mapViewHitRect.contains(point.x, point.y);
    }

    private class OverlayGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            // A tap on the dot shows the label and any other tap hides it; the redraw applies the
            // change.
            boolean didHitLocation = locationHitRect.contains(x, y);
            showLabel(didHitLocation);
            mapView.invalidate();

            return false;
        }
    }
}
