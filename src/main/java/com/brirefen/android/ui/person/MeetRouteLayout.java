/*
 * Shows a portrait panel for an accepted meeting place, whichever side accepted. It shows the
 * name, address and optional message, plus a route button that asks the activity to show the
 * route. The views are set up on the first showing call, and that call stores the event and
 * activity used by the click.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;

public class MeetRouteLayout extends LinearLayout implements PersonMeetLayout, View.OnClickListener {

	private PoiEvent poiEvent;

	private TextView description;

	private TextView address;

	private TextView message;

	private PersonMeetActivity personMeetActivity;

	private boolean uiInitialized;

	public MeetRouteLayout(Context context) {

		super(context);
	}

	public MeetRouteLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		description = (TextView) findViewById(R.id.route_description);
		address = (TextView) findViewById(R.id.route_address);
		message = (TextView) findViewById(R.id.route_message);

		findViewById(R.id.route_btn).setOnClickListener(this);

		uiInitialized = true;
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		boolean ret;
		this.personMeetActivity = personMeetActivity;
		// Covers both directions: "outAccept" when the user accepted, "inAccept" when the friend
		// did.
		ret = poiEvent.getMessageType().equals("outAccept")
				|| poiEvent.getMessageType().equals("inAccept");

		if (ret) {
			if (!uiInitialized) {
				initLayout(personMeetActivity);
			}
			this.poiEvent = poiEvent;

			// Show procedure

			setVisibility(android.view.View.VISIBLE);

			description.setText(this.poiEvent.getName());
			address.setText(this.poiEvent.getLocationAddress());

			// Only a null message hides the view. An empty string leaves it visible with no text,
			// unlike the accept panels, which test for empty.
			if (this.poiEvent.getMessage() != null) {

				message.setVisibility(View.VISIBLE);
				message.setText(this.poiEvent.getMessage());
			} else {

				message.setVisibility(View.GONE);
			}
		} else {

			// Hide procedure

			setVisibility(android.view.View.GONE);
		}

		return ret;
	}

	@Override
	public View getLayout() {

		return this;
	}

	@Override
	public void onClick(View v) {

		// Both fields are set only by a showing call, so a click before one does nothing.
		if (personMeetActivity != null && poiEvent != null) {

			personMeetActivity.showRoute(poiEvent);
		}
	}
}
