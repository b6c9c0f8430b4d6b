/*
 * Landscape waiting panel for "outSuggest" events. It reuses the activity's shared description
 * layout to show the place, then puts a fixed waiting message into that layout's address view.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;

public class MeetWaitLayoutLand extends LinearLayout implements
		PersonMeetLayout {

	private PersonMeetLayout descriptionLayout;
	private TextView poiAddressView;

	private boolean uiInitialized;

	public MeetWaitLayoutLand(Context context) {
		super(context);
	}

	public MeetWaitLayoutLand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity,
			PoiEvent event) {
		boolean showPoiInfo = false;

		if (event.getMessageType().equals("outSuggest")) {
			if (!uiInitialized) {
				initLayout(personMeetActivity);
			}

			showPoiInfo = true;
			this.setVisibility(View.VISIBLE);
			// Runs before the address view is set, so whatever the description layout put in
			// poi_address is replaced by the waiting message.
			descriptionLayout.showPoiInfo(personMeetActivity, event);
			poiAddressView.setText(R.string.meet_waiting_msg);
		} else {
			this.setVisibility(View.GONE);
		}

		return showPoiInfo;
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {
		descriptionLayout = personMeetActivity.getDescriptionLayout();
		// Found inside the shared description layout, not among this panel's own children.
		poiAddressView = (TextView) descriptionLayout.getLayout()
				.findViewById(R.id.poi_address);
		uiInitialized = true;
	}

	@Override
	public View getLayout() {
		return this;
	}
}
