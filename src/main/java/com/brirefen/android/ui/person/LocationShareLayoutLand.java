/*
 * Shows a landscape panel that lets the user answer a friend's last location event, either a
 * request to share location or a request to join a live session. initLayout must run first. It
 * stores the activity, finds the description view inside this layout, and wires a button that it
 * looks up in the activity's view tree. showTab and show both read the friend's last location
 * event, and show picks the text and visibility from its message type. A click goes back to the
 * activity to send a share message or accept the live session.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;

import java.util.Formatter;

public class LocationShareLayoutLand extends LinearLayout implements PersonFindLayout, View.OnClickListener {

	private PersonFindActivity personFindActivity;
	
	private String liveDescriptionFormat;

	private Button shareButton;

	private TextView description;

	public LocationShareLayoutLand(Context context) {

		super(context);
	}

	public LocationShareLayoutLand(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void initLayout(PersonFindActivity personFindActivity) {

		this.personFindActivity = personFindActivity;
		description = (TextView) findViewById(R.id.share_description);

		// The button belongs to the activity's view tree, not to this layout, so show and hide set
		// its visibility separately from the layout's own.
		shareButton = (Button) personFindActivity.findViewById(R.id.echo_btn);
		shareButton.setOnClickListener(this);

		liveDescriptionFormat = getContext().getString(R.string.person_live_description);
	}

	@Override
	public View getLayout() {

		return this;
	}

	@Override
	public boolean showTab() {

		Echo friend = personFindActivity.getFriend();
		LocationEvent inEv = friend.getLastLocationEvent();
		// True for a location request from a friend who is not a favorite, or for any live
		// request. A favorite friend with inRequestLocation gives false, and a null event gives
		// false before any type check.
		boolean ret = inEv != null && (
				(!friend.isFavorite() && inEv.getMessageType().equals("inRequestLocation"))
				|| inEv.getMessageType().equals("inRequestLive"));

		return ret;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.echo_btn) {
			onShareButtonClicked();
		}
	}

	@Override
	public boolean isVisible() {

		return this.getVisibility() == View.VISIBLE;
	}

	@Override
	public long show(boolean withAnimation) {

		Echo friend = personFindActivity.getFriend();
		LocationEvent inEv = friend.getLastLocationEvent();
		// The branch order matches showTab, so a favorite friend's location request falls through
		// to the hidden case.
		if(!friend.isFavorite() && inEv.getMessageType().equals("inRequestLocation")){

			description.setText(R.string.person_share_description);
			shareButton.setText(R.string.person_share_btn);

			setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		} else if (inEv.getMessageType().equals("inRequestLive")) {

			// Minutes become milliseconds for UiUtils.getRemainingTime. For example, a timeout of
			// 5 gives 5 * 60 * 1000 = 300000.
			long remaining = inEv.getLiveSessionTimeoutMins() * 60 * 1000L;
			description.setText(new Formatter().format(liveDescriptionFormat,
					UiUtils.getRemainingTime(remaining, false, "")).toString());

			shareButton.setText(R.string.person_live_accept_btn);

			setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		} else {

			setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
		// The withAnimation flag is not read and nothing animates, so the reported duration is 0.
		return 0;
	}

	@Override
	public long hide(boolean withAnimation) {

		shareButton.setVisibility(View.GONE);
		setVisibility(View.GONE);
		return 0;
	}

	@Override
	public void stopAnimation() {
	}

	@Override
	public boolean isAnimationRunning() {

		return false;
	}

	@Override
	public void setAnimationListener(Animation.AnimationListener listener) {
	}

	private void onShareButtonClicked() {
		Echo friend = personFindActivity.getFriend();
		LocationEvent ievent = friend.getLastLocationEvent();

		if (ievent != null) {
			// Unlike show, this check does not look at the favorite flag, so any location request
			// sends a share message.
			if (ievent.getMessageType().equals("inRequestLocation")) {
				personFindActivity.sendShareMessage();

			} else if (ievent.getMessageType().equals("inRequestLive")) {
				personFindActivity.sendLiveAccept();
			}
		}

		return;
	}

}
