package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirefen.android.widget.utils.Settings;

/**
 * A toast that lives inside the layout, over the map: it stays up until hide() unless it is asked
 * to hide itself after Settings.TOAST_TIMEOUT.
 */
public class ToastView extends TextView {

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public ToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A pending auto-hide of an earlier text is dropped, so the new text gets its full time.
	 */
	public void showText(int resId, boolean autoHide) {
		removeCallbacks(hideRunnable);
		setText(resId);
		setVisibility(VISIBLE);
		if (autoHide) {
			postDelayed(hideRunnable, Settings.TOAST_TIMEOUT);
		}
	}

	public void hide() {
		removeCallbacks(hideRunnable);
		setVisibility(GONE);
	}
}
