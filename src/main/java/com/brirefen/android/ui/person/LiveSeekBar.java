/*
 * A SeekBar that reports coarse steps and can draw a remaining time over itself. getProgress
 * divides the raw progress by 10, and progressToMins maps step n to (n-1)*15 minutes. When drawing
 * is enabled, draw writes that duration once the step exceeds 1, and releasing a touch snaps low
 * raw values.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.SeekBar;

import com.brirefen.android.R;
import com.brirefen.android.utils.UiUtils;

public class LiveSeekBar extends SeekBar {

	private static final int TIME_TEXT_LEFT_MARGIN_PX = 15;
	private static final int PROGRESS_INTERVAL_MINS = 15;
	
	private float textSize = 11;
	private Paint textPaint;
	private boolean isDrawTimer;
	
	/**
	 * Screen density, used to scale the 11-unit text size into pixels.
	 */
	float density;

	public LiveSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;

		textPaint = new Paint();
		textPaint.setColor(context.getResources().getColor(R.color.white));
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(textSize * density);
	}

	@ViewDebug.ExportedProperty(category = "progress")
	public synchronized int getProgress() {
		//each step is 10 units of the underlying progress
		int progress = super.getProgress();
		return (progress / 10);
	}
	
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas); 

		if (isDrawTimer) {
			// Example: raw 35 gives step 3, which is (3-1)*15=30 minutes, so 1,800,000 ms goes to
			// getRemainingTime. At step 0 or 1 no text is drawn.
			if (getProgress() > 1) {
				String timerText = UiUtils.getRemainingTime(progressToMins(getProgress()) * 60 * 1000, true, null);
				
				Rect bounds = new Rect();
				textPaint.getTextBounds(timerText, 0, timerText.length(), bounds);
				float textHeight = bounds.height();

				// Puts the baseline half the text height below the view's center, so the text
				// appears vertically centered.
				float text_y = (getHeight() / 2) + textHeight / 2;
				float text_x = 0;

				// The 15-pixel margin is not scaled by density, unlike the text size.
				text_x += getPaddingLeft() + TIME_TEXT_LEFT_MARGIN_PX;

				canvas.drawText(timerText, text_x, text_y, textPaint);
			}
		}
	}
	
	/**
	 * Converts progress to minutes
	 */
	public int progressToMins(int progress) {
		return (progress - 1) * PROGRESS_INTERVAL_MINS;
	}
	
	public void setDrawTimer(boolean draw) {
		this.isDrawTimer = draw;
	}
	
	/**
	 * Returns the raw value, for example 20 where getProgress gives 2.
	 */
	public int getRealProgress() {
		return super.getProgress();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)  {
			// On release, raw progress 0–10 snaps to 0, 11–20 snaps to 20, and higher values stay
			// as they are. The release is passed to SeekBar first so tracking ends, then snapped.
			boolean handled = super.onTouchEvent(event);
			if (super.getProgress() <= 10) {
				setProgress(0);
			} else if (super.getProgress() <= 20) {
				setProgress(20);
			}
			return handled;
		}
		
		return super.onTouchEvent(event);
	}

}
