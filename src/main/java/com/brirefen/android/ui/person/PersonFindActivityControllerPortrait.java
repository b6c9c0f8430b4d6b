/*
 * Drives the portrait person-find screen from the last LocationEvent of an Echo. The entry point
 * for updates is onEchoUpdated. It hands off to refreshUI, which first calls setInfoLayout to
 * choose the button label, background and click action and which containers are shown, then fills
 * the address and calls refreshTimeView for the time or distance line. A new incoming "inLocation"
 * event first fades the button out and redraws only when the fade ends. While the parent's
 * animationRunning flag is set, both refreshUI and onEchoUpdated return without touching the
 * views.
 */
package com.brirefen.android.ui.person;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.Formatter;

public class PersonFindActivityControllerPortrait extends PersonFindActivityControllerAbstract {

    /**
     * Stays null when the layout has no R.id.empty_msg view, so setInfoLayout checks it before
     * changing its visibility.
     */
    private View emptyMessage;

    public PersonFindActivityControllerPortrait(PersonFindActivity activity) {
        super(activity);
        liveSeekbar.setDrawTimer(true);
        emptyMessage = findViewById(R.id.empty_msg);
    }

    /**
     * Picks text and colour from the message type: the two stopped-live types and an expired
     * active live session use the live_event colour, and everything else uses person_find_time. It
     * needs a non-null last event, which refreshUI ensures by calling it only in that case.
     */
    public void refreshTimeView(Echo echo) {
        LocationEvent locationEvent = echo.getLastLocationEvent();
        String type = locationEvent.getMessageType();
        if (type.equals("outStoppedLive")) {
            timeAndDistanceTextView.setText(R.string.person_out_live_stopped);
            timeAndDistanceTextView.setTextColor(EchoApp.getInstance()
                    .getResources().getColor(R.color.live_event));
        } else if (type.equals("inStoppedLive")) {
            // Puts the person's first name into the string resource's format pattern.
            String text = new Formatter().format(
                    EchoApp.getInstance().getString(R.string.person_in_live_stopped), 
                    echo.getFirstName()).toString();
            timeAndDistanceTextView.setText(text); 
            timeAndDistanceTextView.setTextColor(EchoApp.getInstance()
                    .getResources().getColor(R.color.live_event));
        } else if (locationEvent.isActiveLive()
                && locationEvent.isLiveLocationExpired()) {
            // Checked only after both stopped types, so a stopped session never shows the
            // reconnecting text.
            timeAndDistanceTextView.setText(R.string.person_live_reconnecting);
            timeAndDistanceTextView.setTextColor(EchoApp.getInstance()
                    .getResources().getColor(R.color.live_event));
        } else {
            // These cases have no distance to show, so only the event's creation time appears. For
            // example, an "outRequestLive" event shows its time even if it carries a location.
            if (type.equals("outRequestLocation")
                    || type.equals("outRequestLive")
                    || locationEvent.getVisibleLocation().isEmpty()) {
                timeAndDistanceTextView.setText(UiUtils
                        .getDisplayTime(echo.getLastLocationEvent()
                                .getDateCreated()));
            } else {
                // Otherwise the line shows the distance between the event's visible location and
                // the device.
                String timeText = getTimeAndDistanceText(echo);
                timeAndDistanceTextView.setText(timeText);
            }
            timeAndDistanceTextView.setTextColor(EchoApp.getInstance()
                    .getResources().getColor(R.color.person_find_time));
        }
    }
    
    @Override
    public void onEchoUpdated(Echo echo) {
        // Updates that arrive during an animation are dropped; the fade-out callback redraws
        // afterwards from the activity's current friend.
        if (animationRunning) {
            return;
        }
        LocationEvent locationEvent = echo.getLastLocationEvent();
        // The null check comes first so the type is read only from an existing event, and only a
        // new incoming location triggers the "found" animation.
        if (locationEvent != null  && locationEvent.isNew() 
                && locationEvent.getMessageType().equals("inLocation")) {
            networkStatusTextView.setText(R.string.person_find_found);
            Animation fadeOutAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.fade_out);
            // The fade takes 300 ms, and fillAfter keeps the button faded once it ends instead of
            // snapping back.
            fadeOutAnim.setDuration(300);
            fadeOutAnim.setFillAfter(true);

            UiUtils.onAnimationEnd(fadeOutAnim, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // Redraws from activity.getFriend() rather than the echo passed in, so the
                    // state shown is whatever the activity holds when the fade finishes.
                    refreshUI(activity.getFriend());
                }
            });
            echoButton.startAnimation(fadeOutAnim);
            // The fade-in message fires 1000 ms from now, which is 700 ms after the 300 ms
            // fade-out has ended.
            echoButtonFadeInHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            this.refreshUI(echo);
        }
    }

    @Override
    public void refreshUI(Echo echo) {
        if (animationRunning) {
            return;
        }
        LocationEvent locationEvent = echo.getLastLocationEvent();

        // Layout and visibility are set first. With no event, the address and time views are then
        // hidden on top of that layout.
        setInfoLayout(echo);

        if (locationEvent == null) {
            addressTextView.setVisibility(View.GONE);
            timeAndDistanceTextView.setVisibility(View.GONE);
        } else { 
            String description = getDescription(locationEvent); 
            addressTextView.setText(description);
            refreshTimeView(echo);
        }
    }

    /**
     * Resets the button's enabled state, drawables and padding on every call, because all branches
     * reuse the same button and settings from an earlier state would otherwise remain.
     */
    protected void setInfoLayout(final Echo echo) {
        final LocationEvent locationEvent = echo.getLastLocationEvent();
        echoButton.setEnabled(true);
        echoButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        echoButton.setPadding(0, 0, 0, 0);

        // No event yet: show the empty message and a find button, centre the seekbar, and hide the
        // info and description containers.
        if (locationEvent == null) {
            if (emptyMessage != null) {
                emptyMessage.setVisibility(View.VISIBLE);
            }
            echoButton.setText(new Formatter().format(buttonFormat,
                    echo.getTruncatedFirstName()).toString());
            echoButton.setBackgroundResource(R.drawable.btn_find_selector);
            echoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendFindMessage();
                }
            });
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) liveSeekbar
                    .getLayoutParams();
            params.gravity = Gravity.CENTER;
            liveSeekbar.setLayoutParams(params);
            seekBarContainer.setVisibility(View.VISIBLE);
            infoTextContainer.setVisibility(View.GONE);
            findDescriptionContainer.setVisibility(View.GONE);
            // Replays the current seekbar progress through onProgressChanged, with the user flag
            // set, so views tied to the seekbar match it after the layout change.
            onProgressChanged(liveSeekbar, liveSeekbar.getProgress(), true);
        } else {
            if (emptyMessage != null) {
                emptyMessage.setVisibility(View.GONE);
            }
            final String type = locationEvent.getMessageType();
            // For outgoing requests the button becomes a reminder that resends the same kind of
            // request; the seekbar is hidden and the info text is shown.
            if (type.equals("outRequestLocation")
                    || type.equals("outRequestLive")) {
                echoButton.setText(R.string.person_remind_btn);
                echoButton.setBackgroundResource(R.drawable.btn_remind_selector);
                echoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured final type decides what to resend: a find message, or a
                        // live request using the event's session timeout.
                        if (type.equals("outRequestLocation")) {
                            activity.sendFindMessage();
                        } else { // outRequestLive
                            activity.sendLiveRequest(locationEvent
                                    .getLiveSessionTimeoutMins());
                        }
                    }
                });
                seekBarContainer.setVisibility(View.GONE);
                infoTextContainer.setVisibility(View.VISIBLE);
                findDescriptionContainer.setVisibility(View.GONE);
                addressTextView.setVisibility(View.VISIBLE);
                timeAndDistanceTextView.setVisibility(View.VISIBLE);
            } else if (type.equals("inRequestLocation")) {
                echoButton.setText(R.string.person_share_btn);
                echoButton.setBackgroundResource(R.drawable.btn_find_selector);
                echoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.sendShareMessage();
                    }
                });
                seekBarContainer.setVisibility(View.GONE);
                infoTextContainer.setVisibility(View.GONE);
                findDescriptionContainer.setVisibility(View.VISIBLE);

                findTitle
                        .setText(activity
                                .getString(R.string.person_asks_location_title_format));
                findDescription
                        .setText(new Formatter()
                                .format(activity
                                        .getString(R.string.person_share_description),
                                        echo.getTruncatedFirstName())
                                .toString());

            } else if (type.equals("inRequestLive")) {
                // Incoming live request: the button accepts it. The title is built from
                // titleLiveFormat and the timeout minutes formatted by formatLiveTimeout.
                echoButton.setText(R.string.person_live_accept_btn);
                echoButton.setBackgroundResource(R.drawable.btn_find_selector);
                echoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.sendLiveAccept();
                    }
                });
                seekBarContainer.setVisibility(View.GONE);
                infoTextContainer.setVisibility(View.GONE);
                findDescriptionContainer.setVisibility(View.VISIBLE);
                findTitle.setText(new Formatter().format(titleLiveFormat, 
                        formatLiveTimeout(locationEvent.getLiveSessionTimeoutMins())).toString());
                findDescription.setText(new Formatter().format(activity
                        .getString(R.string.person_live_description), 
                        echo.getTruncatedFirstName()).toString());
            } else {
                // Active live
                if (locationEvent.isActiveLive()) {
                    // While a live session is active the button stops it, and the seekbar is
                    // hidden in favour of the address and time.
                    echoButton
                            .setText(R.string.person_live_stop_btn);
                    echoButton
                            .setBackgroundResource(R.drawable.btn_live_stop_selector);
                    echoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.stopLive();
                        }
                    });
                    seekBarContainer.setVisibility(View.GONE);
                    infoTextContainer.setVisibility(View.VISIBLE);
                    findDescriptionContainer.setVisibility(View.GONE);
                    addressTextView.setVisibility(View.VISIBLE);
                    timeAndDistanceTextView.setVisibility(View.VISIBLE);

                } else {
                    // Any other type with no active live session: a find button as in the empty
                    // case, but the seekbar is centred only horizontally and the info text stays
                    // visible.
                    echoButton.setText(new Formatter().format(buttonFormat,
                            echo.getTruncatedFirstName()).toString());
                    echoButton.setBackgroundResource(R.drawable.btn_find_selector);
                    echoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.sendFindMessage();
                        }
                    });
                    seekBarContainer.setVisibility(View.VISIBLE);
                    infoTextContainer.setVisibility(View.VISIBLE);

                    findDescriptionContainer.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) liveSeekbar
                            .getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    liveSeekbar.setLayoutParams(params);
                    
                    seekBarContainer.setVisibility(View.VISIBLE);
                    addressTextView.setVisibility(View.VISIBLE);
                    timeAndDistanceTextView.setVisibility(View.VISIBLE);
                    onProgressChanged(liveSeekbar, liveSeekbar.getProgress(), true);
                }
            }
        }
    }

    
    @Override
    public String getTimeAndDistanceText(Echo echo) {
       // Measures from the event's visible location to the device location given by
       // LocationServiceHelper, in the profile's distance unit. It needs a non-null last event.
       return LocationUtils.getDistanceText(
                echo.getLastLocationEvent().getVisibleLocation(),
                LocationServiceHelper.getInstance()
                        .getLocation(), Profile.getDistanceUnit()); 
    }

}
