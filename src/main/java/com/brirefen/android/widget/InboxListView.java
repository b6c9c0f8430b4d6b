/*
 * List view that passes every touch through a GestureDetector and turns a mostly horizontal fling
 * over a row into toggling that row's edit mode in its EventsAdapter. At most one row holds edit
 * mode: entering it on one row slides the previous row's text back. The adapter is then notified
 * so that its rows rebind.
 */
package com.brirefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brirefen.android.R;
import com.brirefen.android.model.EchoEventHolder;

public class InboxListView extends ListView {
	
	/**
	 * Kept only when the adapter is an EventsAdapter; the fling handling calls into it.
	 */
	private EventsAdapter localAdapter;
	private GestureDetector gestureDetector = new GestureDetector(new InboxGestureListener());

	public InboxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof EventsAdapter) {
			localAdapter = (EventsAdapter) adapter;
		}
		super.setAdapter(adapter);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event handled, as a qualifying fling does, the list itself
		// does not receive it.
		return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
	
	private class InboxGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that starts outside any row gives position -1, for which getItemAtPosition
			// returns null, and the fling is ignored.
			int position = pointToPosition((int) e1.getX(), (int) e1.getY());
			EchoEventHolder eventEntry = (EchoEventHolder)getItemAtPosition(position);
			if (eventEntry == null) {
				return false;
			}
			float x1 = e1.getX();
			float y1 = e1.getY();
			float x2 = e2.getX();
			float y2 = e2.getY();

			View row = getChildAt(position - getFirstVisiblePosition());

			// a mostly horizontal fling that stays within one row height
			boolean actualDisplacement = Math.abs(x1 - x2) > Math.abs(y1 - y2) && Math.abs(y1 - y2) < row.getHeight();
			// For example, moving 200 px sideways and 30 px down on an 80 px row qualifies.
			if (actualDisplacement) {
				View textContainer = row.findViewById(R.id.text_container);
				TranslateAnimation firstAnimation;
				// Flinging the row already in edit mode slides its text back from 25 px and clears
				// edit mode. Flinging another row moves its text 25 px right and makes it the
				// edit-mode row.
				if (localAdapter.isInEditMode(eventEntry.echo.getId())) {
					localAdapter.setEditModeEchoId(-1);
					localAdapter.setEditModeView(null);
					firstAnimation = new TranslateAnimation(25, 0, 0, 0);
					
				}
				else {
					if(localAdapter.getEditModeView() != null) {
						TranslateAnimation anim = new TranslateAnimation(25, 0, 0, 0);
						anim.setFillAfter(true);
						anim.setDuration(100);
						localAdapter.getEditModeView().startAnimation(anim);
					}
					localAdapter.setEditModeEchoId(eventEntry.echo.getId());
					localAdapter.setEditModeView(textContainer);
					firstAnimation = new TranslateAnimation(0, 25, 0, 0);
				}
				
				firstAnimation.setFillAfter(true);
				firstAnimation.setDuration(100);
				
				textContainer.startAnimation(firstAnimation);

				// Rebinding makes getView swap the photo and details for the delete button on the
				// edit-mode row.
				localAdapter.notifyDataSetChanged();

				return true;
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
