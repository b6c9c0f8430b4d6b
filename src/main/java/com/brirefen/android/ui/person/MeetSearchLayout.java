/*
 * Shows a portrait search box for finding a custom meeting place. showPoiInfo ignores the event,
 * sets up the views on first use, shows the panel and always returns true. Pressing the keyboard's
 * search action with non-empty text hides the keyboard and asks the activity to start a "Custom"
 * place search. The cancel button hides the keyboard and clears the text.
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

public class MeetSearchLayout extends LinearLayout
		implements PersonMeetLayout, View.OnClickListener, TextView.OnEditorActionListener {

	private EditText searchEditText;

	private Button cancelButton;

	private PersonMeetActivity personMeetActivity;

	private boolean uiInitialized;

	public MeetSearchLayout(Context context) {

		super(context);
	}

	public MeetSearchLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		searchEditText.setOnEditorActionListener(this);

		cancelButton = (Button) findViewById(R.id.search_cancel_btn);
		cancelButton.setOnClickListener(this);

		uiInitialized = true;
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		// onEditorAction uses this stored activity to start the search.
		this.personMeetActivity = personMeetActivity;

		if (!uiInitialized) {
			initLayout(personMeetActivity);
		}

		// Show procedure

		setVisibility(android.view.View.VISIBLE);
		return true;
	}

	@Override
	public View getLayout() {

		return this;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.search_cancel_btn:
				// Cancel only clears the input; the panel itself stays visible.
				UiUtils.hideKeyboard(getContext(), searchEditText);
				searchEditText.setText("");
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean ret = false;

		// Any other editor action returns false, so the default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			String query = searchEditText.getText().toString();

			// An empty query starts nothing, but the action is still consumed, so the keyboard
			// stays open.
			if (!TextUtils.isEmpty(query)) {
				UiUtils.hideKeyboard(getContext(), searchEditText);
				personMeetActivity.startPoiSearch("Custom", query);
			}

			// Prevent auto hiding the keyboard
			ret = true;
		}

		return ret;
	}

}
