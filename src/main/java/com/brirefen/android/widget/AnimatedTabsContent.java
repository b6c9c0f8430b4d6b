package com.brirefen.android.widget;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.brirefen.android.ui.person.PersonFindLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class when two or more tabs should have slide in/out animations.
 */
public class AnimatedTabsContent implements Animation.AnimationListener{

	private List<PersonFindLayout> tabs = new ArrayList<PersonFindLayout>();
	
	private Handler handler;
	
	public void addAnimatedTab(PersonFindLayout tab){
		
		tabs.add(tab);
		// This object listens to every tab's animation so onAnimationEnd can deliver a pending end
		// message.
		tab.setAnimationListener(this);
	}
	
	public void showTab(final int id, final boolean withAnimation){
		
		long maxDuration = 0;
		
		// Every visible tab other than the target is hidden. The target is shown only after the
		// longest of those hide animations.
		for (PersonFindLayout tab : tabs){
			if (tab.isVisible() && tab.getLayout().getId() != id){
				long duration =  tab.hide(withAnimation);
				if (duration > maxDuration){
					maxDuration = duration;
				}
			}
		}

		
		// With nothing hidden, maxDuration is 0 and the target is shown on the next turn of this
		// thread's message loop.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				for (PersonFindLayout tab : tabs){
					// Only the first tab whose layout id matches is shown.
					if (tab.getLayout().getId() == id){
						tab.show(withAnimation);
						break;
					}
				}			
			}
		}.sendEmptyMessageDelayed(0, maxDuration);
	}
	
	public boolean animationsRunning(){
		for (PersonFindLayout tab : tabs){
			if (tab.isAnimationRunning()){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Call this from View.OnTouch() to consume touch events when any tab transition is running.
	 */
	public boolean consumeTouchEvent(View view, MotionEvent motionEvent) {
		return animationsRunning();
	}
	
	/**
	 * Sends message 0 to your handler when all running tab transitions have finished.
	 * The message will be sent immediately if no tab transitions are currently running.
	 */
	public void handleOnAnimationsEnd(Handler handler){
		
		// The handler is kept while animations run. Each animation end rechecks, and the message
		// goes out once when none are running.
		this.handler = handler;
		
		if (!animationsRunning()){
			this.handler.sendEmptyMessage(0);
			this.handler = null;
		}
	}
	
	public void stopAnimations(){
		for (PersonFindLayout tab : tabs){
			tab.stopAnimation();
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		if (handler != null){
			handleOnAnimationsEnd(handler);
		}	
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
