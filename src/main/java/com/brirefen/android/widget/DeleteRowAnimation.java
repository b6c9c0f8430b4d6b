package com.brirefen.android.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animation that first slides the View horizontally and then changes the height
 * of the given layout.  Expected transformations are specified in pixels.
 *
 * @see android.view.animation.Animation
 * @see android.view.animation.TranslateAnimation
 */
public class DeleteRowAnimation extends Animation {
	// X axis animation is done first, then Y.
	private int mFromXType = Animation.ABSOLUTE;
	private int mToXType   = Animation.ABSOLUTE;
	private int mFromYType = Animation.ABSOLUTE;
	private int mToYType   = Animation.ABSOLUTE;
	private float mFromXValue = 0.0f;
	private float mToXValue = 0.0f;
	private float mFromYValue = 0.0f;
	private float mToYValue = 0.0f;
	private float mFromXDelta;
	private float mToXDelta;
	private float mFromYDelta;
	private float mToYDelta;
	private View mLayout;

	/**
	 * Constructor.
	 *
	 * @param fromXDelta X axis translation offset to start from
	 * @param toXDelta X axis translation offset to end at
	 * @param fromYDelta Y axis translation offset to start from
	 * @param toYDelta Y axis translation offset to end at
	 * @param layout view whose height is changed in the second half
	 */
	public DeleteRowAnimation(float fromXDelta, float toXDelta, float fromYDelta,
	        float toYDelta, View layout) {
		mFromXValue = fromXDelta;
		mToXValue = toXDelta;
		mFromYValue = fromYDelta;
		mToYValue = toYDelta;
		mFromXType = Animation.ABSOLUTE;
		mToXType = Animation.ABSOLUTE;
		mFromYType = Animation.ABSOLUTE;
		mToYType = Animation.ABSOLUTE;
		mLayout = layout;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// When start and end are equal, the start value is used unchanged.
		float dx = mFromXDelta;
		float dy = mFromYDelta;

		// The first half of the time slides along X at double speed: at 0.25 the row has moved
		// halfway from mFromXDelta to mToXDelta.
		if (interpolatedTime < 0.5) {
			if (mFromXDelta != mToXDelta) {
				dx = mFromXDelta + ((mToXDelta - mFromXDelta) * (interpolatedTime * 2));
			}
			t.getMatrix().setTranslate(dx, 0);
		} else {
			if (mFromYDelta != mToYDelta) {
				// The second half changes the height: at 0.75 the height is midway between
				// mFromYDelta and mToYDelta.
				dy = mFromYDelta + ((mToYDelta - mFromYDelta) * ((interpolatedTime - 0.5f) * 2));
			}
			// The height is set directly on the layout each frame instead of through the
			// transformation.
			mLayout.setLayoutParams(new LinearLayout.LayoutParams(0, (int)dy));
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// With ABSOLUTE types, resolveSize returns the given pixel values unchanged.
		mFromXDelta = resolveSize(mFromXType, mFromXValue, width, parentWidth);
		mToXDelta = resolveSize(mToXType, mToXValue, width, parentWidth);
		mFromYDelta = resolveSize(mFromYType, mFromYValue, height, parentHeight);
		mToYDelta = resolveSize(mToYType, mToYValue, height, parentHeight);
	}
}
