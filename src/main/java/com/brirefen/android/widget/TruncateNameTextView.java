package com.brirefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells its listener after each layout, once its width is known, so the text can
 * be shortened to fit (EventsAdapter truncates the name in a row's description).
 */
public class TruncateNameTextView extends TextView {

	public interface LayoutListener {
		void onLayout(TextView view);
	}

	private LayoutListener listener;

	public TruncateNameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the previous listener, so a recycled row only reports to its current event.
	 */
	public void setListener(LayoutListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (listener != null) {
			listener.onLayout(this);
		}
	}
}
