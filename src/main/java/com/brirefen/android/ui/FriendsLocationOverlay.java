package com.brirefen.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.LocationEventTimer;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.EchoMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * This handles drawing and onTouch behavior for friend avatar overlays on the map view.
 */
public final class FriendsLocationOverlay extends Overlay {

    /**
     * Sizes below are in density-independent units. The constructor multiplies them by the display
     * density to get pixels.
     */
    private static final int LOCATION_CIRCLE_SIZE = 24;


    private static final float TEXT_PADDING = 1.5f;
    private static final float TIME_TEXT_SIZE = 8.8f;
    private static final float UNREAD_TEXT_SIZE = 10.0f;

    private static final int LIVE_TIME_TEXT_COLOR = 0xFFFFFFFF;

    private static final int IMAGE_PADDING = 4;
    private static final float UNREAD_TEXT_PADDING_BOTTOM = 6f;
    private static final float UNREAD_COUNT_PADDING_LEFT = -4f;
    private static final float UNREAD_COUNT_PADDING_TOP = 7.3f;

    private EchoMapView mapView;

    private final List<EchoItem> echoItems = new ArrayList<EchoItem>();
    private Rect mapViewHitRect = new Rect();
    private boolean drawLocationCircle;
    private boolean showUnreadCount;
    private boolean enabled = true;
    private boolean fadeOnScroll = false;

    private float imagePadding;
    private float textPadding;
    private float locationCircleSize;
    private float unreadCountPaddingLeft;
    private float unreadCountPaddingTop;
    private float unreadTextPaddingBottom;
    private float frameWidth;
    private float frameHeight;
    private float textHeight;

    private EchoClickListener echoClickListener;

    private Bitmap frameBitmap;
    private Bitmap liveFrameBitmap;
    private Bitmap reconnectingBitmap;
    private Bitmap unreadCountBitmap;
    private Bitmap locationCircleBitmap;
    private Paint bitmapPaint;
    private Paint selectedItemPaint;
    private Paint accuracyCirclePaint;
    private Paint accuracyCirleEdgePaint;
    private Paint locationCirclePaint;
    private Paint timeTextPaint;
    private Paint liveTimeTextPaint;
    private Paint unreadTextPaint;
    private Paint circlePaint;

    private GestureDetector gestureDetector;

    /**
     * Formats a remaining duration, not a clock time. With the zone set to UTC below, 90000 ms
     * prints as "00:01:30".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    private boolean mapScrolling;
    private LocationEventTimer locationEventTimer;

    /**
     * The frame bitmap's size sets the layout of every item. The accuracy paints and the red dot
     * bitmap exist only when drawLocationCircle is true.
     */
    public FriendsLocationOverlay(Context context,
                                  EchoMapView mv,
                                  boolean drawLocationCircle,
                                  boolean showUnreadCount) {

        mapView = mv;
        this.drawLocationCircle = drawLocationCircle;
        this.showUnreadCount = showUnreadCount;

        // Initialize measurements
        float density = context.getResources().getDisplayMetrics().density;
        // Converts to pixels, e.g. IMAGE_PADDING 4 at density 1.5 gives 6 px.
        imagePadding = IMAGE_PADDING * density;
        textPadding = TEXT_PADDING * density;
        locationCircleSize = LOCATION_CIRCLE_SIZE * density;
        unreadCountPaddingLeft = UNREAD_COUNT_PADDING_LEFT * density;
        unreadCountPaddingTop = UNREAD_COUNT_PADDING_TOP * density;
        unreadTextPaddingBottom = UNREAD_TEXT_PADDING_BOTTOM * density;

        frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_location_frame);
        liveFrameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_location_frame_live);
        unreadCountBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_unread_count_bg);
        reconnectingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reconnecting_spinner_overlay);
        frameWidth = frameBitmap.getWidth();
        frameHeight = frameBitmap.getHeight();

        bitmapPaint = new Paint();
        locationCirclePaint = new Paint();
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        selectedItemPaint = new Paint();
        selectedItemPaint.setAntiAlias(true);
        selectedItemPaint.setColor(0x66000000);

        if (drawLocationCircle) {
            locationCircleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_red);
            accuracyCirclePaint = new Paint();
            accuracyCirclePaint.setStyle(Paint.Style.FILL);
            accuracyCirclePaint.setAntiAlias(true);
            accuracyCirclePaint.setARGB(0x7f, 0xe2, 0x94, 0x94);

            accuracyCirleEdgePaint = new Paint();
            accuracyCirleEdgePaint.setStyle(Paint.Style.STROKE);
            accuracyCirleEdgePaint.setARGB(0xff, 0xE5, 0x15, 0x15);
            accuracyCirleEdgePaint.setStrokeWidth(2f);
            accuracyCirleEdgePaint.setAntiAlias(true);
        }

        timeTextPaint = new Paint();
        timeTextPaint.setTextSize(TIME_TEXT_SIZE * density);
        timeTextPaint.setColor(context.getResources().getColor(R.color.friend_overlay_time_text));
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Full line height of the time text, used to place its baseline under the photo.
        textHeight = timeTextPaint.getFontMetrics().bottom - timeTextPaint.getFontMetrics().top;

        // Copied after size, typeface and anti-aliasing are set, so the live paint shares them and
        // differs only in colour.
        liveTimeTextPaint = new Paint(timeTextPaint);
        liveTimeTextPaint.setColor(LIVE_TIME_TEXT_COLOR);

        unreadTextPaint = new Paint();
        unreadTextPaint.setTextSize(UNREAD_TEXT_SIZE * density);
        unreadTextPaint.setColor(context.getResources().getColor(R.color.friend_unread_text));
        unreadTextPaint.setAntiAlias(true);
        unreadTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        gestureDetector = new GestureDetector(new OverlayGestureListener());

        // Without UTC the local zone offset would be added to the duration being formatted.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Redraws the map on each tick so countdowns and relative times keep moving while nothing
        // else changes.
        locationEventTimer = new LocationEventTimer(new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        });
    }


    /**
     * The timer runs only between onResume and onPause, so the owner must forward both.
     */
    public void onResume() {
        locationEventTimer.start(getRefreshRate());
    }

    public void onPause() {
        locationEventTimer.stop();
    }

    /**
     * Items without a visible location or without a photo are skipped and keep their previous hit
     * rect. The timer rate is re-evaluated after every draw.
     */
    @Override
    public void draw(Canvas canvas, MapView mv, boolean shadow) {
        if (enabled) {
            synchronized (echoItems) {
                for (EchoItem echoItem : echoItems) {
                    Echo echo = echoItem.getEcho();
                    LocationEvent locationEvent = echo.getLastLocationEvent();
                    if (locationEvent != null && !locationEvent.getVisibleLocation().isEmpty()) {
                        Point point = mapView.locationToPixels(locationEvent.getVisibleLocation().getLatitude(), locationEvent.getVisibleLocation().getLongitude());
                        // drawEchoItem draws the photo and reads its width, so the photo must be
                        // non-null.
                        if (echoItem.getEcho().getPhoto() != null) {
                            drawEchoItem(echoItem, canvas, point.x, point.y);
                        }
                    }
                }
            }
            locationEventTimer.update(getRefreshRate());
        }
    }

    /**
     * Sorts the caller's list in place before copying it. Later items draw on top, and taps search
     * from the end, so the topmost item wins.
     */
    public void setEchoItems(List<Echo> echoes) {
        synchronized (echoItems) {
            Collections.sort(echoes, new FriendsComparator());
            echoItems.clear();
            for (Echo echo : echoes) {
                echoItems.add(new EchoItem(echo));
            }
        }
        // A new list may add or remove active live events, so the refresh rate is recomputed.
        locationEventTimer.update(getRefreshRate());
    }

    public void setEchoClickListener(EchoClickListener listener) {
        echoClickListener = listener;
    }

    public List<GeoPoint> getGeoPoints() {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        synchronized (echoItems) {
            for (EchoItem echoItem : echoItems) {
                LocationEvent locationEvent = echoItem.getEcho().getLastLocationEvent();
                if (locationEvent != null && !locationEvent.getVisibleLocation().isEmpty()) {
                    points.add(mapView.locationToGeoPoint(locationEvent.getVisibleLocation().getLatitude(), locationEvent.getVisibleLocation().getLongitude()));
                }
            }
        }
        return points;
    }

    public List<Location> getLocations() {
        List<Location> locations = new ArrayList<Location>();
        synchronized (echoItems) {
            for (EchoItem echoItem : echoItems) {
                LocationEvent locationEvent = echoItem.getEcho().getLastLocationEvent();
                if (locationEvent != null && !locationEvent.getVisibleLocation().isEmpty()) {
                    locations.add(locationEvent.getVisibleLocation());
                }
            }
        }
        return locations;
    }

    /**
     * Uses the hit rects from the last draw. Returns true when the list is empty or when no rect
     * lies fully inside the map view.
     */
    public boolean areItemsOutsideScreen() {
        boolean allOutside = true;
        for (EchoItem item : echoItems) {
            mapViewHitRect.set(0, 0, mapView.getWidth(), mapView.getHeight());
            if (mapViewHitRect.contains(item.getHitRect())) {
                allOutside = false;
                break;
            }
        }
        return allOutside;
    }


    /**
     * Layout from top to bottom: the frame's bottom sits half a dot above the point, the photo is
     * inset by imagePadding, and the time text goes below the photo. E.g. at density 2 the dot is
     * 48 px, so the frame ends 24 px above y.
     */
    private void drawEchoItem(EchoItem echoItem, Canvas canvas, int x, int y) {
        LocationEvent locationEvent = echoItem.getEcho().getLastLocationEvent();

        int alpha = 255;
        // 63 of 255 is about a quarter opacity while the map is being dragged.
        if (fadeOnScroll && mapScrolling) {
            alpha = 63;
        }
        bitmapPaint.setAlpha(alpha);
        circlePaint.setAlpha(alpha);
        timeTextPaint.setAlpha(alpha);

        if (drawLocationCircle) {
            float cleft = x - locationCircleSize / 2f;
            float ctop = y - locationCircleSize / 2f;
            // The radius is the reported accuracy in meters converted to pixels at the current
            // zoom.
            float radius = mapView.getProjection().metersToEquatorPixels(echoItem.getEcho().getLastLocationEvent().getVisibleLocation().getAccuracy());
            canvas.drawCircle(x, y, radius, accuracyCirclePaint);
            canvas.drawCircle(x, y, radius, accuracyCirleEdgePaint);
            canvas.drawBitmap(locationCircleBitmap, cleft, ctop, locationCirclePaint);
        }

        float left = x - (frameWidth / 2f);
        float top = y - (locationCircleSize / 2f) - frameHeight;

        if (locationEvent.isActiveLive()) {
            canvas.drawBitmap(liveFrameBitmap, left, top, bitmapPaint);
        } else {
            canvas.drawBitmap(frameBitmap, left, top, bitmapPaint);
        }

        left += imagePadding;
        top += imagePadding;
        canvas.drawBitmap(echoItem.getEcho().getPhoto(), left, top, bitmapPaint);
        if (locationEvent.isActiveLive() && locationEvent.isLiveLocationExpired()) {
            canvas.drawBitmap(reconnectingBitmap, left, top, bitmapPaint);
        }
        // The photo is treated as square: its width serves as both sides of the selection box and
        // also places the text.
        int imageSize = echoItem.getEcho().getPhoto().getWidth();
        if (echoItem.isSelected()) {
            canvas.drawRect(left, top, left + imageSize, top + imageSize, selectedItemPaint);
        }

        String text = null;
        long remainingTime = locationEvent.getLiveRemainingTimeMillis();
        // A live event with time left shows a countdown. Otherwise, including once the time runs
        // out, the creation time is shown.
        if (locationEvent.isActiveLive() && remainingTime > 0) {
            text = dateFormat.format(remainingTime);
            if (locationEvent.getLiveSessionTimeoutMins() > 120) {
                text = "just now";
            }
        } else {
            text = UiUtils.getDisplayTime(locationEvent.getDateCreated(), true, false);
        }

        float textWidth = timeTextPaint.measureText(text);
        // Center the time text horizontally within the frame
        left = ((frameWidth - textWidth) / 2f) + x - (frameWidth / 2f) + 1;
        // The baseline sits one text height below the photo's bottom, less textPadding.
        float textTop = top + imageSize - textPadding + textHeight + 1;

        canvas.drawText(text, left, textTop, (locationEvent.isActiveLive() ? liveTimeTextPaint : timeTextPaint));

        int unreadCount = echoItem.getEcho().getUnreadEvents().size();
        if (showUnreadCount && unreadCount > 0) {
            // The negative left padding lets the badge overhang the frame's left edge.
            left = x - (frameWidth / 2f) + unreadCountPaddingLeft;
            top = y - (locationCircleSize / 2f) - frameHeight + unreadCountPaddingTop;
            canvas.drawBitmap(unreadCountBitmap, left, top, bitmapPaint);

            text = Integer.toString(unreadCount);
            textWidth = (unreadTextPaint.measureText(text));
            // Centers the count horizontally on the badge and lifts its baseline
            // unreadTextPaddingBottom above the badge bottom.
            left += ((unreadCountBitmap.getWidth()) - textWidth) / 2f;
            top += (unreadCountBitmap.getHeight()) - unreadTextPaddingBottom;

            canvas.drawText(text, left, top, unreadTextPaint);
        }

        // The hit rect covers the whole frame, not just the photo. It is rebuilt on each draw so
        // taps follow the current projection.
        float frameLeft = x - (frameWidth / 2f);
        float frameTop = y - (locationCircleSize / 2f) - frameHeight;
        Rect imageBounds = new Rect(
                (int) frameLeft,
                (int) frameTop,
                (int) (frameWidth + frameLeft),
                (int) (frameHeight + frameTop));
        echoItem.setHitRect(imageBounds);
    }

    /**
     * Tracks dragging for fadeOnScroll. The event is still passed on to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            mapScrolling = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            mapScrolling = false;
        }
        return gestureDetector.onTouchEvent(e);
    }


    /**
     * Matches by id and marks only the first match.
     */
    public void setEchoSelected(Echo echo, boolean selected) {
        for (EchoItem echoItem : echoItems) {
            if (echoItem.getEcho().getId() == echo.getId()) {
                echoItem.setSelected(selected);
                break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFadeOnScroll(boolean fadeOnScroll) {
        this.fadeOnScroll = fadeOnScroll;
    }

    /**
     * Get the desired refresh rate depending on if there are any active location events.
     * @return 1 second if there is an active location event, 1 minute otherwise
     */
    private long getRefreshRate() {
        // Redraws once a minute when no live event is active and once a second otherwise, so the
        // countdown seconds tick.
        long refreshRate = 60000L;
        synchronized (echoItems) {
            for (EchoItem echoItem : echoItems) {
                LocationEvent locationEvent = echoItem.getEcho().getLastLocationEvent();
                if (locationEvent != null && locationEvent.isActiveLive()) {
                    refreshRate = 1000L;
                    break;
                }
            }
        }
        return refreshRate;
    }


    /**
     * Only taps that land on an item's frame are consumed. Other taps return false and pass
     * through.
     */
    private class OverlayGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean handledTouch = false;
            if (echoClickListener != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                synchronized (echoItems) {
                    // Walks backwards so the item drawn last, which is on top, gets the tap.
                    for (int i = echoItems.size() - 1; i >= 0; i--) {
                        EchoItem echoItem = echoItems.get(i);
                        if (echoItem.getHitRect().contains(x, y)) {
                            // Selection is never cleared here. setEchoSelected is the way to clear
                            // it.
                            echoItem.setSelected(true);
                            echoClickListener.onEchoClicked(echoItem.getEcho());
                            handledTouch = true;
                            break;
                        }
                    }
                }
            }
            return handledTouch;
        }
    }

    private static class EchoItem {
        private Echo echo;
        /**
         * Empty until the first draw, so an item that was never drawn cannot be tapped.
         */
        private Rect hitRect = new Rect(0, 0, 0, 0);
        private boolean isSelected;

        private EchoItem(Echo echo) {
            this.echo = echo;
        }

        public Echo getEcho() {
            return echo;
        }

        public Rect getHitRect() {
            return hitRect;
        }

        public void setHitRect(Rect hitRect) {
            this.hitRect = hitRect;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            this.isSelected = selected;
        }
    }

    /**
     * Sort the echoes with the ones who have unread messages placed after the others.
     */
    private class FriendsComparator implements Comparator<Echo> {
        @Override
        public int compare(Echo echo1, Echo echo2) {
            int cmp = 0;
            if (echo1.getUnreadEvents().size() > 0) {
                cmp = 1;
            } else if (echo2.getUnreadEvents().size() > 0) {
                cmp = -1;
            }
            return cmp;
        }
    }
}
