/*
 * Shows a chosen place's name and address when the host activity passes an event of type
 * "searchResult" or "dropPin", and hides itself for any other type. Child views are looked up on
 * the first matching event, so showPoiInfo runs initLayout before touching any view field. Clicks
 * act on the activity's current event, not the one last shown: the drop-pin button sends it back
 * as a search result, and the suggest button passes the typed message on. Hiding the panel also
 * clears the message box and closes the keyboard.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;

public final class MeetSuggestLayout extends RelativeLayout implements
		PersonMeetLayout, View.OnClickListener {

	/**
	 * Null until the first showPoiInfo call, which onClick needs to have happened first.
	 */
	private PersonMeetActivity personMeetActivity;

	private TextView description;
	private TextView address;
	private EditText messageEditText;
	private Button suggestButton;
	private Button dropPinButton;

	/**
	 * Makes the view lookups in initLayout happen once, on the first event this panel accepts.
	 */
	private boolean uiInitialized;

	public MeetSuggestLayout(Context context) {
		super(context);
	}

	public MeetSuggestLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeetSuggestLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// PersonMeetLayout methods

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
			description.setText(event.getName());

			// With no address yet, a placeholder string from resources is shown, parsed as HTML.
			if (TextUtils.isEmpty(event.getLocationAddress())) {
				address.setText(Html.fromHtml(getContext().getString(
						R.string.meet_custom_poi_searching_address)));
			} else {
				address.setText(event.getLocationAddress());
			}

			// A custom dropped pin shows only the drop-pin button; every other accepted event
			// shows the message box and the suggest button.
			if (isCustomDropPin(event)) {
				messageEditText.setVisibility(View.GONE);
				dropPinButton.setVisibility(View.VISIBLE);
				suggestButton.setVisibility(View.GONE);
			} else {
				messageEditText.setVisibility(View.VISIBLE);
				suggestButton.setVisibility(View.VISIBLE);
				dropPinButton.setVisibility(View.GONE);
			}
		} else {
			this.setVisibility(View.GONE);
		}

		return showPoiInfo;
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {
		suggestButton = (Button) findViewById(R.id.suggest_btn);
		suggestButton.setOnClickListener(this);
		dropPinButton = (Button) findViewById(R.id.drop_pin_btn);
		dropPinButton.setOnClickListener(this);

		description = (TextView) findViewById(R.id.suggest_description);
		address = (TextView) findViewById(R.id.suggest_poi_address);

		messageEditText = (EditText) findViewById(R.id.suggest_message);

		uiInitialized = true;
	}

	@Override
	public View getLayout() {
		return this;
	}

	@Override
	public void setVisibility(int visibility) {
		// Before initLayout there is nothing to clear; once initialized, hiding empties the
		// message so the next place starts with a blank box.
		if (messageEditText != null && visibility == View.GONE) {
			messageEditText.setText("");

			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
		}
		super.setVisibility(visibility);
	}

	@Override
	public void onClick(View view) {
		PoiEvent event = personMeetActivity.getCurrentEvent();

		// Button ids are compared, so any other view, which here is the suggest button, falls to
		// the else branch.
		if (view.getId() == dropPinButton.getId()) {
			event.setMessageType("searchResult");
			personMeetActivity.onPoiClicked(event);
		} else {
			personMeetActivity.suggestPoi(messageEditText.getText().toString());
		}
	}

	/**
	 * Both must hold: a "dropPin" event whose meeting place type is "Custom".
	 */
	private boolean isCustomDropPin(PoiEvent poiEvent) {
		return poiEvent.getMessageType().equals("dropPin")
				&& poiEvent.getMeetingPlaceType().equals("Custom");
	}
}
