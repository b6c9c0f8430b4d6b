/*
 * A LinearLayout that consumes every touch reaching its own onTouchEvent, so those touches are not
 * passed to the views behind it.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InfoLayout extends LinearLayout{

	public InfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoLayout(Context context) {
		super(context);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
