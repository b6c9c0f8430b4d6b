/*
 * Landscape form of the suggest panel: it accepts the same two message types, but the name and
 * address go to the activity's shared description layout. A single button is relabelled "Drop Pin"
 * or "Suggest". On click it checks the current event again to choose between re-sending it as a
 * search result and suggesting it with the typed message.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;

public class MeetSuggestLayoutLand extends LinearLayout implements
		PersonMeetLayout, View.OnClickListener {

	private PersonMeetActivity personMeetActivity;

	private PersonMeetLayout descriptionLayout;
	private EditText messageEditText;
	private Button suggestButton;

	private boolean uiInitialized;

	public MeetSuggestLayoutLand(Context context) {
		super(context);
	}

	public MeetSuggestLayoutLand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity,
			PoiEvent event) {
		boolean showPoiInfo = false;
		this.personMeetActivity = personMeetActivity;

		if (event.getMessageType().equals("searchResult")
				|| event.getMessageType().equals("dropPin")) {
			if (!uiInitialized) {
				initLayout(personMeetActivity);
			}

			showPoiInfo = true;
			this.setVisibility(View.VISIBLE);
			// The shared description layout gets the same event, so it shows the name and address
			// while this panel shows only the input controls.
			descriptionLayout.showPoiInfo(personMeetActivity, event);

			if (isCustomDropPin(event)) {
				messageEditText.setVisibility(View.GONE);
				suggestButton.setText("Drop Pin");
			} else {
				messageEditText.setVisibility(View.VISIBLE);
				suggestButton.setText("Suggest");
			}
		} else {
			this.setVisibility(View.GONE);
		}

		return showPoiInfo;
	}

	@Override
	public void onClick(View v) {
		PoiEvent event = personMeetActivity.getCurrentEvent();

		// The branch is chosen from the event, not from the button label, so it still holds if the
		// current event has changed since the label was set.
		if (isCustomDropPin(event)) {
			event.setMessageType("searchResult");
			personMeetActivity.onPoiClicked(event);
		} else {
			personMeetActivity.suggestPoi(messageEditText.getText().toString());
		}
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {
		messageEditText = (EditText) findViewById(R.id.suggest_message);
		suggestButton = (Button) findViewById(R.id.suggest_btn);
		suggestButton.setOnClickListener(this);

		// Fetched from the activity rather than from this view's children, so the same description
		// view is shared with the other landscape panels.
		descriptionLayout = personMeetActivity.getDescriptionLayout();

		uiInitialized = true;
	}

	@Override
	public View getLayout() {
		return this;
	}

	private boolean isCustomDropPin(PoiEvent poiEvent) {
		return poiEvent.getMessageType().equals("dropPin")
				&& poiEvent.getMeetingPlaceType().equals("Custom");
	}
}
