/*
 * Shows the name and address of a meeting place with a location icon, as a block shared by the
 * landscape meet panels through the activity. showPoiInfo does not check the event type; it always
 * fills in the views and returns true. initLayout must run before showPoiInfo, since showPoiInfo
 * does not set up the views itself. setVisibility is overridden to act on the child views only.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;

public class MeetDescriptionLayoutLand extends RelativeLayout implements PersonMeetLayout {

	private boolean uiInitialized;

	private TextView poiNameView;
	private TextView poiAddressView;
	private View locationIcon;

	public MeetDescriptionLayoutLand(Context context) {

		super(context);
	}

	public MeetDescriptionLayoutLand(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		setVisibility(View.VISIBLE);
		poiNameView.setText(poiEvent.getName());
		// A null or empty address shows a searching message from resources, parsed as HTML.
		if (TextUtils.isEmpty(poiEvent.getLocationAddress())) {

			poiAddressView.setText(Html.fromHtml(getContext().getString(R.string.meet_custom_poi_searching_address)));
		} else {

			poiAddressView.setText(poiEvent.getLocationAddress());
		}

		locationIcon.setVisibility(View.VISIBLE);

		return true;
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		poiNameView = (TextView) findViewById(R.id.poi_name);
		poiAddressView = (TextView) findViewById(R.id.poi_address);
		locationIcon = findViewById(R.id.location_icon);

		uiInitialized = true;
	}

	@Override
	public void setVisibility(int visibility) {

		// Only the child views are toggled; the layout itself stays as it is
		if(uiInitialized){

			// So when MeetSearchLayoutLand hides this layout, the name, address and icon disappear
			// while the layout keeps its place.
			poiNameView.setVisibility(visibility);
			poiAddressView.setVisibility(visibility);
			locationIcon.setVisibility(visibility);
		}
	}

	@Override
	public View getLayout() {

		return this;
	}
}
