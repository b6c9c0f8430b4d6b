package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.brirefen.android.widget.AnimatedTabsContent;

/**
 * Layout that lets AnimatedTabsContent claim touches before its children see them.
 */
public class TabsContent extends RelativeLayout {

	private AnimatedTabsContent animatedTabsContent;

	public TabsContent(Context context) {
		super(context);
	}

	public TabsContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabsContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAnimatedTabsContent(AnimatedTabsContent animatedTabsContent) {
		this.animatedTabsContent = animatedTabsContent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// setAnimatedTabsContent must be called before the first touch. A claimed event never
		// reaches the children and is reported as handled.
		if (animatedTabsContent.consumeTouchEvent(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
