/*
 * A ViewFlipper for paged screens that moves between its children by tap or horizontal fling,
 * using slide animations. An optional ViewFlippedListener is told when a flip starts and again
 * when the incoming screen's animation ends. Every touch goes to a GestureDetector, whose listener
 * picks the direction and calls nextScreen or previousScreen.
 */
package com.brirefen.android.registration2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.brirefen.android.R;

public class OOBEFlipper extends ViewFlipper {
	
	private ViewFlippedListener viewFlippedListener;
	private GestureDetector mGestureDetector;
	
	public OOBEFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mGestureDetector = new GestureDetector(new GestureListener());
	}

	public void setViewFlippedListener(ViewFlippedListener viewFlippedListener) {
		this.viewFlippedListener = viewFlippedListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch handling goes to the detector, and ViewFlipper's own onTouchEvent is never
		// called.
		return mGestureDetector.onTouchEvent(event);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int x = (int) e.getX();
			int deviceWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			// tap on the left half goes back, on the right half goes forward
			if (x <= (deviceWidth / 2)) {
				previousScreen();
			} else {
				nextScreen();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that is more vertical than horizontal is not consumed and causes no flip.
			if (Math.abs(velocityX) < Math.abs(velocityY)) {
				return false;
			}
			// A negative velocityX means the finger moved left, which advances like turning a
			// page.
			if (velocityX < 0) {
				nextScreen();
			} else {
				previousScreen();
			}
			return true;
		}
	}
	
	public void nextScreen() {
		// On the last child nothing happens and the listener gets no calls, so start and end
		// callbacks stay paired.
		if (getDisplayedChild() != getChildCount() - 1) {
			if (viewFlippedListener != null) {
				viewFlippedListener.onStartFlippingView();
			}
			Animation left_in = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
			left_in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				// The end callback is tied to the incoming animation, so it fires only after the
				// new screen has finished sliding in.
				@Override
				public void onAnimationEnd(Animation animation) {
					if (viewFlippedListener != null) {
						viewFlippedListener.onEndFlippingView();
					}
				}
			});
			// The animations must be set before showNext so this transition uses them.
			setInAnimation(left_in);
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_out));
			showNext();
		}
	}
	
	public void previousScreen() {
		if (getDisplayedChild() != 0) {
			if (viewFlippedListener != null) {
				viewFlippedListener.onStartFlippingView();
			}
			Animation right_in = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
			right_in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (viewFlippedListener != null) {
						viewFlippedListener.onEndFlippingView();
					}
				}
			});
			setInAnimation(right_in);
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_out));
			showPrevious();
		}
	}

	/**
	 * Jumps straight to the given index and reports only onEndFlippingView, with no matching
	 * onStartFlippingView.
	 */
	public void setCurrentView(int viewNumber) {
		setDisplayedChild(viewNumber);
		if (viewFlippedListener != null) {
			viewFlippedListener.onEndFlippingView();
		}
	}

	public interface ViewFlippedListener {
		public void onStartFlippingView();
		public void onEndFlippingView();
	}
	
}
