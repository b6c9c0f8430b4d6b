/*
 * Contract for the meeting screen's footer panels: set up once, expose a view, then render events.
 */
package com.brirefen.android.ui.person;

import android.view.View;

import com.brirefen.android.model.PoiEvent;

public interface PersonMeetLayout {
	
	public void initLayout(PersonMeetActivity activity);
	
	public View getLayout();
	
	public boolean showPoiInfo(PersonMeetActivity activity, PoiEvent event);
}
