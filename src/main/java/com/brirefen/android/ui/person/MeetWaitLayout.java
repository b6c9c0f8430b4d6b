/*
 * Shows a waiting notice for a place the user has suggested, only for "outSuggest" events, and
 * hides itself otherwise. initLayout loads a format string once. Each showPoiInfo fills it with
 * the event's name and address and sets it as HTML text.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;

import java.util.Formatter;

public class MeetWaitLayout extends RelativeLayout implements PersonMeetLayout {

	private TextView description;
	/**
	 * Loaded from resources in initLayout; holds the name as its first argument and the address as
	 * its second.
	 */
	private String desctiptionFormat;

	private boolean uiInitialized;

	public MeetWaitLayout(Context context) {
		super(context);
	}

	public MeetWaitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeetWaitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
			String address = event.getLocationAddress();
			// A missing address becomes empty text, so the formatter never gets null as the second
			// argument.
			address = (address == null) ? "" : address;
			description.setText(Html.fromHtml(new Formatter().format(
					desctiptionFormat, new Object[] { event.getName(), address })
					.toString()));
		} else {
			this.setVisibility(View.GONE);
		}

		return showPoiInfo;
	}

	@Override
	public void initLayout(PersonMeetActivity personMeetActivity) {
		description = (TextView) findViewById(R.id.wait_description);
		desctiptionFormat = getContext().getString(
				R.string.meet_waiting_description_format);
		uiInitialized = true;
	}

	@Override
	public View getLayout() {
		return this;
	}
}
