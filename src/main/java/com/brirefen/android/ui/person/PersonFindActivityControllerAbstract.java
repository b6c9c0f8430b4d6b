/*
 * Drives the shared part of the person-find screen. It looks up its views in the activity's
 * content and title views and turns network status changes into a sending, then fade-out and
 * fade-in, sequence on the echo button. It also writes the distance line on location updates and
 * switches the button between a find request and a live request as the seek bar moves.
 * Layout-specific drawing is left to subclasses through refreshUI, onEchoUpdated and
 * getTimeAndDistanceText. The animationRunning flag is set at the start of every network change
 * and cleared only by echoButtonFadeInHandler.
 */
package com.brirefen.android.ui.person;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.location.EchoLocationListener;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.EllipsizeAnimation;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.Formatter;

public abstract class PersonFindActivityControllerAbstract implements
		EchoLocationListener, SeekBar.OnSeekBarChangeListener {
	protected TextView addressTextView;
	protected TextView timeAndDistanceTextView;
	protected LiveSeekBar liveSeekbar;
	protected TextView networkStatusTextView;
	protected Button echoButton;
	protected PersonFindActivity activity;
	protected View infoTextContainer;
	protected View seekBarContainer;
	protected View findDescriptionContainer;
	protected TextView findTitle;
	protected String titleLiveFormat;
	/**
	 * True from the start of any network status change until echoButtonFadeInHandler runs; a
	 * "pending" status alone never clears it.
	 */
	protected boolean animationRunning;
	protected TextView findDescription;
	
	protected String buttonFormat;
	private EllipsizeAnimation ellipsizeAnimation;


	private AnimationDrawable badgeBg;
	private View activityContent;
	private View activityTitle;

	/**
	 * Runs 1000 ms after a non-pending status is handled. It clears animationRunning first so that
	 * the refreshUI call can redraw the layout, then makes the faded-out button visible and fades
	 * it back in over 300 ms.
	 */
	protected Handler echoButtonFadeInHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			animationRunning = false;
			refreshUI(activity.getFriend());
			Animation fadeInAnimation = AnimationUtils.loadAnimation(
					EchoApp.getInstance(), R.anim.fade_in);
			echoButton.setVisibility(View.VISIBLE);
			fadeInAnimation.setDuration(300);
			echoButton.startAnimation(fadeInAnimation);
		}
	};

	/**
	 * The activity's content and title views must already exist, because every view lookup below
	 * goes through them; this controller also becomes the seek bar's listener.
	 */
	public PersonFindActivityControllerAbstract(PersonFindActivity activity) {
		this.activity = activity;
		activityContent = activity.getContentView();
		activityTitle = activity.getTitleView();

		addressTextView = (TextView) findViewById(R.id.location);
		timeAndDistanceTextView = (TextView) findViewById(R.id.time);
		liveSeekbar = (LiveSeekBar) findViewById(R.id.live_seekbar);
		liveSeekbar.setOnSeekBarChangeListener(this);
		networkStatusTextView = (TextView) findViewById(R.id.network_status);
		echoButton = (Button) findViewById(R.id.echo_btn);


		infoTextContainer = findViewById(R.id.info_text_container);
		seekBarContainer = findViewById(R.id.seekbar_container);
		findDescriptionContainer = findViewById(R.id.find_description_container);
		findTitle = (TextView) findViewById(R.id.find_title);
		titleLiveFormat = activity.getString(R.string.person_live_title_format);
		findDescription = (TextView) findViewById(R.id.find_description);

		buttonFormat = EchoApp.getInstance().getString(
				R.string.person_find_title_format);


		badgeBg = (AnimationDrawable) EchoApp.getInstance().getResources()
				.getDrawable(R.anim.beacon_frame_anim);

		ellipsizeAnimation = new EllipsizeAnimation(echoButton);

	}

	/**
	 * Searches the content view first, so an id present in both views resolves to the content one;
	 * returns null when neither view has it.
	 */
	protected View findViewById(int viewId) {
		View view = activityContent.findViewById(viewId);
		if (view == null) {
			view = activityTitle.findViewById(viewId);
		}
		return view;
	}

	public abstract void onEchoUpdated(Echo echo);

	/**
	 * The status is compared with equals, so a null status throws. "pending" shows the sending
	 * state and disables the button; any other value ends that state and reports "OK" as sent and
	 * every other text as not sent.
	 */
	public void onNetworkChanged(String status) {
		animationRunning = true;
		// Hides the info, seek bar and description areas whenever the manager reports no
		// connection, whatever the status is.
		if (!EchoApp.getInstance().getPioneerManager().isConnected()) {
			findDescriptionContainer.setVisibility(View.GONE);
			infoTextContainer.setVisibility(View.GONE);
			seekBarContainer.setVisibility(View.GONE);
		}

		if (status.equals("pending")) {
			echoButton.setText(R.string.person_find_sending);
			echoButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			echoButton.setPadding(0, 0, 0, 0);
			echoButton.setBackgroundResource(R.drawable.sending);

			echoButton.setEnabled(false);
			ellipsizeAnimation.start();

		} else {
			ellipsizeAnimation.stop();
			if (status.equals("OK")) {
				networkStatusTextView.setText(R.string.person_find_sent);
			} else {
				networkStatusTextView.setText(R.string.person_find_not_sent);
			}

			Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					EchoApp.getInstance(), R.anim.fade_out);
			fadeOutAnimation.setDuration(300);
			// Fill-after keeps the button hidden between the end of this 300 ms fade and the
			// fade-in queued for 1000 ms.
			fadeOutAnimation.setFillAfter(true);
			// Fires when the fade ends at about 300 ms, while animationRunning is still true,
			// because only the delayed handler clears it.
			UiUtils.onAnimationEnd(fadeOutAnimation, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					refreshUI(activity.getFriend());
				}
			});
			echoButton.startAnimation(fadeOutAnimation);
			echoButtonFadeInHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	public abstract void refreshUI(Echo echo);

	/**
	 * Checks run in order, so an outgoing request shows the waiting-for-response text even when an
	 * address is known. Otherwise a non-empty visible address wins, then live confirmations show
	 * waiting-for-location, and everything else gives "". For example, "inConfirmLive" with
	 * address "Main St" yields "Main St".
	 */
	protected String getDescription(final LocationEvent lastLocationEvent) {
		String description;
		String eventType = lastLocationEvent.getMessageType();
		if (eventType.equals("outRequestLocation")
				|| eventType.equals("outRequestLive")) {
			description = EchoApp.getInstance().getString(
					R.string.find_waiting_response);
		} else if (!TextUtils.isEmpty(lastLocationEvent.getVisibleLocation()
				.getAddress())) {
			description = lastLocationEvent.getVisibleLocation().getAddress();
		} else {
			if (eventType.equals("inConfirmLive")
					|| eventType.equals("outConfirmLive")) {
				description = EchoApp.getInstance().getString(
						R.string.find_waiting_location);
			} else {
				description = "";
			}
		}

		return description;
	}

	public abstract String getTimeAndDistanceText(Echo echo);

	/**
	 * Refreshes only the distance text, measured from the friend's last visible location to the
	 * device's current location in the profile's unit; nothing changes when there is no last
	 * event.
	 */
	@Override
	public void onLocationChanged(EchoLocation location) {
		Echo echo = activity.getFriend();
		LocationEvent lastEvent = echo.getLastLocationEvent();
		if (lastEvent != null) {
			String timeAndDistance = LocationUtils.getDistanceText(echo
					.getLastLocationEvent().getVisibleLocation(),
					LocationServiceHelper.getInstance().getLocation(),
					Profile.getDistanceUnit());

			timeAndDistanceTextView.setText(timeAndDistance);
		}
	}

	/**
	 * The click listener is rebound on every change, so a click always acts on the position from
	 * the most recent change.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (liveSeekbar.getRealProgress() == 0) {

			// At real progress zero the button becomes a find request labelled with the friend's
			// truncated first name.
			echoButton.setText(new Formatter().format(buttonFormat,
					activity.getFriend().getTruncatedFirstName()).toString());
			echoButton.setBackgroundResource(R.drawable.btn_find_selector);
			echoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.sendFindMessage();
					infoTextContainer.setVisibility(View.GONE);
					seekBarContainer.setVisibility(View.GONE);
				}
			});

		} else {
			// The bar hands on its raw progress (0-100); the minutes follow its step (0-10).
			final int progressShifted = liveSeekbar.getProgress();
			String liveButtonText = EchoApp.getInstance().getResources()
					.getString(R.string.person_live_btn);
			echoButton.setText(liveButtonText);
			echoButton.setBackgroundResource(R.drawable.btn_live_selector);

			echoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.sendLiveRequest(liveSeekbar
							.progressToMins(progressShifted));
					infoTextContainer.setVisibility(View.GONE);
					seekBarContainer.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Minutes become milliseconds as a long, so large timeouts cannot overflow int. Only timeouts
	 * up to 120 minutes get the "for " prefix: 30 gives "for " plus the remaining-time text for
	 * 1,800,000 ms, while 121 gives the bare remaining-time text.
	 */
	protected String formatLiveTimeout(int timeoutMins) {
		String result = timeoutMins <= 120 ? "for " : "";
		String remainingTime = UiUtils.getRemainingTime(timeoutMins * 60 * 1000L,
				true, "");
		result += remainingTime;
		return result;
	}


}
