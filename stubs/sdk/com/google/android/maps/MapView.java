// Stand-in for Google Maps v1 (com.google.android.maps), not served by any registry: a plain map
// renderer with no tiles and no network. It keeps a centre and a zoom level, projects with Web
// Mercator (the world is 256 * 2^zoom pixels wide), draws its overlays in list order, offers
// touches to them in reverse order and pans on a drag that none of them takes (when clickable).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final double EQUATOR_METERS = 40075016.686;
	private static final int GROUND_COLOR = 0xFFEEEADF;

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private GeoPoint pendingCenter;
	private int zoom = MIN_ZOOM;
	private float lastTouchX;
	private float lastTouchY;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	/** From a layout; the android:apiKey attribute is accepted and not needed here. */
	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Microdegrees of latitude between the top and the bottom edge of the view. */
	public int getLatitudeSpan() {
		return fromWorld(0, worldY(center) - getHeight() / 2.0).getLatitudeE6()
				- fromWorld(0, worldY(center) + getHeight() / 2.0).getLatitudeE6();
	}

	/** Microdegrees of longitude between the left and the right edge of the view. */
	public int getLongitudeSpan() {
		return (int) Math.min(360E6, getWidth() * 360E6 / worldSize());
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				return fromWorld(worldX(center) + x - getWidth() / 2.0, worldY(center) + y - getHeight() / 2.0);
			}

			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.set((int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0),
						(int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0));
				return out;
			}

			@Override
			public float metersToEquatorPixels(float meters) {
				return (float) (meters / EQUATOR_METERS * worldSize());
			}
		};
	}

	/** Returns the zoom level set, kept within the limits. */
	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	/** Moves finish at once: the new centre is taken in computeScroll, as an animation step is. */
	void moveTo(GeoPoint point) {
		pendingCenter = point;
		computeScroll();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (pendingCenter != null) {
			center = pendingCenter;
			pendingCenter = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND_COLOR);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - lastTouchX;
		float dy = ev.getY() - lastTouchY;
		lastTouchX = ev.getX();
		lastTouchY = ev.getY();

		// The overlay drawn last is on top, so it is asked first.
		Overlay[] layers = overlays.toArray(new Overlay[0]);
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i].onTouchEvent(ev, this)) {
				return true;
			}
		}
		if (!isClickable()) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && (dx != 0 || dy != 0)) {
			moveTo(fromWorld(worldX(center) - dx, worldY(center) - dy));
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The map holds no child views.
	}

	private double worldSize() {
		return Math.scalb(256.0, zoom);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double latitude = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6)));
		return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * worldSize();
	}

	private GeoPoint fromWorld(double x, double y) {
		double longitude = x / worldSize() * 360 - 180;
		// Back into [-180, 180): the world repeats east and west.
		longitude -= 360 * Math.floor((longitude + 180) / 360);
		y = Math.max(0, Math.min(worldSize(), y));
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
