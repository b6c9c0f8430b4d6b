/*
 * Shows the landscape version of the meeting-place search. It has a search button instead of a
 * cancel button, and both that button and the keyboard's search action go through search().
 * Showing the panel hides the shared description layout. Because that layout overrides
 * setVisibility, this hides its name, address and icon. showPoiInfo ignores the event and always
 * returns true.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.UiUtils;

public class MeetSearchLayoutLand extends LinearLayout
		implements PersonMeetLayout, View.OnClickListener, TextView.OnEditorActionListener {

	private EditText searchEditText;

	private Button searchButton;

	private PersonMeetLayout descriptionLayout;

	private PersonMeetActivity personMeetActivity;

	private boolean uiInitialized;

	public MeetSearchLayoutLand(Context context) {

		super(context);
	}

	public MeetSearchLayoutLand(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		searchEditText.setOnEditorActionListener(this);

		searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);

		descriptionLayout = personMeetActivity.getDescriptionLayout();

		uiInitialized = true;
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		// search() uses this stored activity, so a search only works after a showing call.
		this.personMeetActivity = personMeetActivity;

		if (!uiInitialized) {
			initLayout(personMeetActivity);
		}

		// Show procedure

		setVisibility(android.view.View.VISIBLE);
		// The description layout was set up in initLayout just above. Hiding it keeps an old
		// place's name and address from showing while the user searches.
		descriptionLayout.getLayout().setVisibility(View.GONE);

		return true;
	}

	@Override
	public View getLayout() {

		return this;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.search_btn:
				search();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean ret = false;

		// Any other editor action returns false, so the default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			search();

			// Prevent auto hiding the keyboard
			ret = true;
		}

		return ret;
	}

	/**
	 * Shared by the button and the keyboard action, so both follow the same empty check and hide
	 * the keyboard the same way.
	 */
	private void search() {

		String query = searchEditText.getText().toString();

		// An empty query does nothing and leaves the keyboard open.
		if (!TextUtils.isEmpty(query)) {
			UiUtils.hideKeyboard(getContext(), searchEditText);
			personMeetActivity.startPoiSearch("Custom", query);
		}
	}
}
