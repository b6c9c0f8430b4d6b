/*
 * Shows the landscape version of the accept and ignore panel. It owns only the accept button. It
 * borrows the ignore button and its separator from the activity's shared description layout, and
 * the message view from the activity. showPoiInfo uses the same "inSuggest" and not-ignored test
 * and hands the place name and address to the description layout. setVisibility is overridden so
 * the borrowed views follow this panel's visibility once they are set up.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.AcceptMeetingPlaceCallback;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.model.PoiEvent;

public class MeetAcceptLayoutLand extends LinearLayout implements PersonMeetLayout, View.OnClickListener {

	private PoiEvent poiEvent;

	private PersonMeetLayout descriptionLayout;

	private View ignoreButtonSeparator;

	private Button ignoreButton;

	private TextView messageView;

	private PersonMeetActivity personMeetActivity;

	private boolean uiInitialized;

	public MeetAcceptLayoutLand(Context context) {

		super(context);
	}

	public MeetAcceptLayoutLand(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		Button acceptButton = (Button) findViewById(R.id.accept_btn);
		acceptButton.setOnClickListener(this);

		descriptionLayout = personMeetActivity.getDescriptionLayout();
		// The ignore button is found in the description layout, but its clicks still arrive at
		// this panel's onClick.
		ignoreButton = (Button) descriptionLayout.getLayout().findViewById(R.id.ignore_btn);
		ignoreButton.setOnClickListener(this);

		ignoreButtonSeparator = descriptionLayout.getLayout().findViewById(R.id.ignore_btn_separator);

		messageView = personMeetActivity.getMessageView();

		uiInitialized = true;
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		this.personMeetActivity = personMeetActivity;
		boolean ret = poiEvent.getMessageType().equals("inSuggest")
				&& !poiEvent.isIgnored();

		if (ret) {
			if (!uiInitialized) {
				// initLayout reads the activity's description layout and message view, so both
				// must exist by the first show.
				initLayout(personMeetActivity);
			}
			this.poiEvent = poiEvent;

			// Show procedure

			setVisibility(android.view.View.VISIBLE);

			descriptionLayout.showPoiInfo(personMeetActivity, poiEvent);

			// setVisibility(VISIBLE) above has just made the message view visible. This check must
			// come after it so that an empty message hides the view again.
			if (TextUtils.isEmpty(poiEvent.getMessage())){

				messageView.setVisibility(View.GONE);
			} else {

				messageView.setVisibility(View.VISIBLE);
				messageView.setText(poiEvent.getMessage());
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
	public void setVisibility(int visibility) {

		super.setVisibility(visibility);
		// The borrowed views are null before initLayout, so until then only this layout's own
		// visibility changes.
		if(uiInitialized){

			messageView.setVisibility(visibility);
			ignoreButton.setVisibility(visibility);
			ignoreButtonSeparator.setVisibility(visibility);
		}
	}

	@Override
	public void onClick(View v) {

		// poiEvent stays null until a showing call, so a click before then does nothing.
		if (poiEvent != null) {
			switch (v.getId()) {
				case R.id.ignore_btn:
					poiEvent.setIgnored(true);
					EchoApp.getInstance().getEchoStore().saveEvent(poiEvent);
					personMeetActivity.refreshUi();
					break;
				case R.id.accept_btn:
					poiEvent.setMessageType("outAccept");
					personMeetActivity.refreshUi();
					ServiceHelper.getInstance().sendRequest(new AcceptMeetingPlaceCallback(
							personMeetActivity.getFriend().getNumber(), poiEvent));
					break;
			}
		}
	}
}
