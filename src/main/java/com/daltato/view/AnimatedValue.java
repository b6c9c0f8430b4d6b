/*
 * Maps a time to a value between a start value and an end value: the time is clamped into the
 * window, turned into a fraction of it and shaped by the interpolator.
 */
package com.daltato.view;

import android.view.animation.Interpolator;

/*
 * Animated value
 */
public class AnimatedValue {
	public final long startTime, endTime;

	Interpolator interpolator;

	private final double startValue;

	private final double endValue;

	public AnimatedValue(double startValue, double endValue, long startTime, long endTime, Interpolator interpolationFunction) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.startTime = startTime;
		this.endTime = endTime;
		this.interpolator = interpolationFunction;
	}

	public double valueAt(double curTime) {
		double ret;
		// A zero-length window jumps straight to the end value and never divides by zero.
		if (endTime == startTime) {
			ret = endValue;
		} else {
			// Example: for a window of 100 to 200, time 250 clamps to 200 for fraction 1, and time
			// 150 gives 0.5 before the interpolator.
			double fraction = (Math.max(startTime, Math.min(endTime, curTime)) - startTime) / (double) (endTime - startTime);
			double interpolated = interpolator.getInterpolation((float) fraction);
			ret = (endValue - startValue) * interpolated + startValue;
		}
		return ret;
	}

}
