/*
 * Turns raw motion events into down, up and move callbacks in the listener's frame coordinates,
 * following one pointer. The first down sets that pointer, and if it lifts during multi-touch
 * another pointer takes over. Moves report the last and the current point. When applyEvent is
 * false, as during a pinch, callbacks are skipped but the last point is still updated, so a later
 * drag starts from where the finger is.
 */
package com.daltato.view;

import android.util.Log;
import android.view.MotionEvent;

import com.daltato.navigation.GridFrame;

/**
 * For handling touch events.
 */
public class TouchHandler {
	public interface TouchListener {
		GridFrame getFrame();

		void onTouchDown(GridFrame.LocalPoint touchPoint);

		void onTouchUp(GridFrame.LocalPoint touchPoint);

		void onTouchMove(GridFrame.LocalPoint from, GridFrame.LocalPoint to, long dt);
	}

	private GridFrame.LocalPoint currentPoint;

	private long touchTime;
	private TouchListener listener;

	private int pointerId;

	public TouchHandler(TouchListener listener) {
		this.listener = listener;
	}

	public boolean handleTouch(MotionEvent ev, boolean applyEvent) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// getFrame must return a frame for every event passed in, since each position is
			// converted through it.
			currentPoint = listener.getFrame().localFromInvertedY(ev.getX(), ev.getY());
			touchTime = ev.getEventTime();
			pointerId = ev.getPointerId(0);
			if (applyEvent) {
				listener.onTouchDown(currentPoint);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_UP:
			currentPoint = listener.getFrame().localFromInvertedY(ev.getX(), ev.getY());
			touchTime = ev.getEventTime();
			pointerId = ev.getPointerId(0);
			pointerId = MotionEvent.INVALID_POINTER_ID;
			if (applyEvent) {
				listener.onTouchUp(currentPoint);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The index of the lifting pointer sits in the action's pointer-index bits.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == this.pointerId) {
				// When the tracked pointer lifts, index 1 takes over if it was 0 and index 0
				// otherwise, and currentPoint moves to that pointer so the next move does not
				// count the gap between fingers.
				int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
				currentPoint = listener.getFrame().localFromInvertedY(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
				this.pointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int normalized = ev.findPointerIndex(this.pointerId);
			GridFrame.LocalPoint currTouch = listener.getFrame().localFromInvertedY(ev.getX(normalized), ev.getY(normalized));
			long currTouchTime = ev.getEventTime();
			if (applyEvent) {
				Log.i("TouchMove", "previous.x: " + currentPoint.x);
				Log.i("TouchMove", "previous.y: " + currentPoint.y);
				Log.i("TouchMove", "ev.getX: " + ev.getX(normalized));
				Log.i("TouchMove", "ev.getY: " + ev.getY(normalized));

				// dt counts from the last down or up, not from the previous move, since moves
				// never reset touchTime.
				long dt = (currTouchTime - touchTime);
				listener.onTouchMove(currentPoint, currTouch, dt);
			}
			currentPoint = currTouch;
			break;
		}

		return true;
	}
}
