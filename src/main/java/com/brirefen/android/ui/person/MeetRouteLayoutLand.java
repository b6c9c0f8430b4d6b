/*
 * Shows the landscape version of the route panel. It uses the same accepted-type test and hands
 * the name and address to the shared description layout. Its route button opens Waze navigation
 * instead of calling the activity. A click checks that Waze is installed and shows a toast if not.
 * It then needs the event and activity from a showing call and a non-null current location before
 * it starts an ACTION_VIEW intent for the place.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirefen.android.R;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.Utils;

public class MeetRouteLayoutLand extends LinearLayout implements PersonMeetLayout, View.OnClickListener {

	private PoiEvent poiEvent;

	private PersonMeetLayout descriptionLayout;

	private Button routeButton;

	private PersonMeetActivity personMeetActivity;

	private boolean uiInitialized;

	public MeetRouteLayoutLand(Context context) {

		super(context);
	}

	public MeetRouteLayoutLand(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		routeButton = (Button) findViewById(R.id.route_btn);

		routeButton.setOnClickListener(this);

		descriptionLayout = personMeetActivity.getDescriptionLayout();

		uiInitialized = true;
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		boolean ret;
		this.personMeetActivity = personMeetActivity;
		ret = poiEvent.getMessageType().equals("outAccept")
				|| poiEvent.getMessageType().equals("inAccept");

		if (ret) {
			if (!uiInitialized) {
				initLayout(personMeetActivity);
			}
			this.poiEvent = poiEvent;

			// Show procedure

			setVisibility(android.view.View.VISIBLE);

			descriptionLayout.showPoiInfo(personMeetActivity, poiEvent);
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

		// The Waze check comes first, so the toast can appear even when no event has been shown
		// yet.
		if (!Utils.isWazeInstalled(getContext())) {

			Toast.makeText(getContext(), R.string.error_no_waze, Toast.LENGTH_LONG).show();
			return;
		}

		if (personMeetActivity != null && poiEvent != null) {
			// The current location is only checked for null. The URI is built from the place's own
			// coordinates; for example, latitude 32.1 and longitude 34.8 give ll=32.1,34.8.
			Location location = LocationServiceHelper.getInstance().getLocation();
			if (location != null) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://waze.to/?ll=" + poiEvent.getLatitude() + "," + poiEvent.getLongitude() + "&navigate=yes"));
				getContext().startActivity(intent);
			}
		}
	}
}
