/*
 * Shows a portrait panel that lets the user accept or ignore a meeting place a friend suggested.
 * showPoiInfo shows it only for an "inSuggest" event that is not ignored. On the first show it
 * looks up the views, then fills in the friend's first name, the place name and address, and an
 * optional message. onClick acts on the event and activity stored by the last showing call. Ignore
 * marks the event ignored, saves it and refreshes. Accept changes its type to "outAccept",
 * refreshes, and sends an accept request for the friend's number.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.AcceptMeetingPlaceCallback;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.model.PoiEvent;

import java.util.Formatter;

public final class MeetAcceptLayout extends RelativeLayout implements View.OnClickListener, PersonMeetLayout {

	private PoiEvent poiEvent;

	private TextView description;

	private TextView nameAndAddress;

	private TextView messageView;

	private PersonMeetActivity personMeetActivity;

	private String descriptionFormat;
	private String nameAndAddressFormat;

	/**
	 * Set by initLayout so that showPoiInfo looks the views up only once.
	 */
	private boolean uiInitialized;

	public MeetAcceptLayout(Context context) {

		super(context);
	}

	public MeetAcceptLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public MeetAcceptLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {

		description = (TextView) findViewById(R.id.accept_description);
		nameAndAddress = (TextView) findViewById(R.id.accept_name_and_address);
		messageView = (TextView) findViewById(R.id.accept_message);
		descriptionFormat = getContext().getString(R.string.meet_accept_description_format);
		nameAndAddressFormat = getContext().getString(R.string.meet_accept_name_and_address_format);

		findViewById(R.id.accept_btn).setOnClickListener(this);
		findViewById(R.id.ignore_btn).setOnClickListener(this);

		uiInitialized = true;
	}

	@Override
	public boolean showPoiInfo(PersonMeetActivity personMeetActivity, PoiEvent poiEvent) {

		// The activity is stored even when the panel ends up hidden.
		this.personMeetActivity = personMeetActivity;
		boolean ret = poiEvent.getMessageType().equals("inSuggest")
				&& !poiEvent.isIgnored();

		if (ret) {
			if (!uiInitialized) {
				initLayout(personMeetActivity);
			}
			this.poiEvent = poiEvent;

			// Show procedure

			setVisibility(android.view.View.VISIBLE);

			description.setText(new Formatter().format(descriptionFormat,
					personMeetActivity.getFriend().getFirstName()).toString());

			// The formatted text is parsed as HTML, so the format resource can carry markup around
			// the name and address.
			nameAndAddress.setText(Html.fromHtml(new Formatter().format(
					nameAndAddressFormat,
					poiEvent.getName(),
					this.poiEvent.getLocationAddress()).toString()));

			// A null or empty message hides the message view, so no blank row is left.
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
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ignore_btn:
				// Once the flag is saved, the refresh makes showPoiInfo return false and the panel
				// hides.
				poiEvent.setIgnored(true);
				EchoApp.getInstance().getEchoStore().saveEvent(poiEvent);
				personMeetActivity.refreshUi();
				break;
			case R.id.accept_btn:
				// The type changes before refreshUi, so the refresh already treats the event as
				// accepted and this panel hides. The network request is sent afterwards.
				poiEvent.setMessageType("outAccept");
				personMeetActivity.refreshUi();
				ServiceHelper.getInstance().sendRequest(new AcceptMeetingPlaceCallback(
						personMeetActivity.getFriend().getNumber(), poiEvent));
				break;
		}

	}

}
