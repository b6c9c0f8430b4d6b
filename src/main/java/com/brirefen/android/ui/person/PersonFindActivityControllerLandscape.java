/*
 * Lays out the person-find screen in landscape. On each refresh it marks the favorite toggle,
 * then, unless a network animation is running, picks the echo button's label and action from the
 * type of the friend's last location event and fills the location and time lines. Its seek bar
 * handler labels the live button with the chosen timeout. The favorite view toggles the friend's
 * favorite flag and saves the friend to the echo store.
 */
package com.brirefen.android.ui.person;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.EchoPreferencesManager;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.Formatter;

public class PersonFindActivityControllerLandscape extends
        PersonFindActivityControllerAbstract {
    /**
     * Looked up by the same id as the base class's addressTextView.
     */
    private TextView locationView;
    private View favoriteView;
    /**
     * Reset to false on each refreshTimeView call and set true only when that call shows a
     * distance instead of a time or status.
     */
    private boolean showingDistance;

    public PersonFindActivityControllerLandscape(PersonFindActivity activity) {
        super(activity);
        locationView = (TextView) findViewById(R.id.location);
        favoriteView = findViewById(R.id.favorite);

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAsFavorite();
            }
        });
    }

    @Override
    public void onEchoUpdated(Echo echo) {
        refreshUI(echo);
    }

    /**
     * Requires a non-null last location event; refreshUI checks this before calling. Stopped-live
     * events come first, then an active live session whose location has expired, then pending
     * requests or an empty visible location, which show the event's creation time. Only the
     * remaining case shows a distance. The first three cases use the live-event colour, the last
     * two the normal time colour.
     */
    public void refreshTimeView(Echo echo) {
        LocationEvent lastLocationEvent = echo.getLastLocationEvent();

        showingDistance = false;

        String messageType = lastLocationEvent.getMessageType();
        if (messageType.equals("outStoppedLive")) {
            timeAndDistanceTextView
                    .setText(R.string.person_out_live_stopped);
            timeAndDistanceTextView.setTextColor(activity.getResources()
                    .getColor(R.color.live_event));
        } else if (messageType.equals("inStoppedLive")) {
            String text = new Formatter().format(
                    activity.getString(R.string.person_in_live_stopped),
                    echo.getFirstName()).toString();
            timeAndDistanceTextView.setText(text);
            timeAndDistanceTextView.setTextColor(activity.getResources()
                    .getColor(R.color.live_event));
        } else if (lastLocationEvent.isActiveLive()
                && lastLocationEvent.isLiveLocationExpired()) {
            timeAndDistanceTextView.setText(R.string.person_live_reconnecting);
            timeAndDistanceTextView.setTextColor(activity.getResources()
                    .getColor(R.color.live_event));
        } else if ((messageType.equals("outRequestLocation"))
                || (messageType.equals("outRequestLive"))
                || echo.getLastLocationEvent().getVisibleLocation().isEmpty()) {
            timeAndDistanceTextView.setText(UiUtils.getDisplayTime(echo.getLastLocationEvent()
                    .getDateCreated()));
            timeAndDistanceTextView.setTextColor(activity.getResources()
                    .getColor(R.color.person_find_time));

        } else {
            showingDistance = true;
            String timeAndDistance = LocationUtils.getDistanceText(echo
                    .getLastLocationEvent().getVisibleLocation(),
                    LocationServiceHelper.getInstance().getLocation(),
                    Profile.getDistanceUnit());
            timeAndDistanceTextView.setText(timeAndDistance);
            timeAndDistanceTextView.setTextColor(activity.getResources()
                    .getColor(R.color.person_find_time));
        }
    }

    /**
     * The favorite state is refreshed even while a network animation runs; the button and text
     * layout waits until animationRunning is cleared.
     */
    @Override
    public void refreshUI(Echo echo) {
        favoriteView.setSelected(echo.isFavorite());
        if (!animationRunning) {
            setInfoLayout(echo);
            LocationEvent lastLocationEvent = echo.getLastLocationEvent();
            // setInfoLayout has already handled a null event by falling back to the find layout;
            // here only the description area is hidden.
            if (lastLocationEvent == null) {
                findDescriptionContainer.setVisibility(View.GONE);
            } else {
                String description = this.getDescription(lastLocationEvent);
                locationView.setText(description);
                refreshTimeView(echo);
            }
        }
    }

    /**
     * Always returns null; the time line is written by refreshTimeView instead.
     */
    @Override
    public String getTimeAndDistanceText(Echo echo) {
        return null;
    }

    /**
     * Re-enables the button, which onNetworkChanged disables while a message is pending. Each
     * recognised event type sets its own button and returns early. A null event or any other type
     * falls through to the default find layout, which shows the seek bar at zero.
     */
    protected void setInfoLayout(final Echo echo) {
        final LocationEvent lastLocationEvent = echo.getLastLocationEvent();
        echoButton.setEnabled(true);

        if (lastLocationEvent != null) {

            final String messageType = lastLocationEvent.getMessageType();
            if (messageType.equals("outRequestLocation")
                    || messageType.equals("outRequestLive")) {
                echoButton.setText(R.string.person_remind_btn);
                echoButton.setBackgroundResource(R.drawable.btn_remind_selector);
                // Remind resends the same kind of request; for a live request it reuses the
                // timeout stored on the pending event.
                echoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (messageType.equals("outRequestLocation")) {
                            activity.sendFindMessage();
                        } else {
                            activity.sendLiveRequest(lastLocationEvent
                                    .getLiveSessionTimeoutMins());
                        }
                        findDescriptionContainer.setVisibility(View.INVISIBLE);
                    }
                });
                liveSeekbar.setVisibility(View.INVISIBLE);
                findDescriptionContainer.setVisibility(View.VISIBLE);

                return;
            } else if (messageType.equals("inRequestLocation")) {
                echoButton.setText(R.string.person_share_btn);
                echoButton.setBackgroundResource(R.drawable.btn_find_selector);
                echoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.sendShareMessage();
                        findDescriptionContainer.setVisibility(View.INVISIBLE);
                    }
                });
                liveSeekbar.setVisibility(View.INVISIBLE);
                return;

            } else if (messageType.equals("inRequestLive")) {
                echoButton.setText(R.string.person_live_accept_btn);
                echoButton.setBackgroundResource(R.drawable.btn_find_selector);
                echoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.sendLiveAccept();
                        findDescriptionContainer.setVisibility(View.INVISIBLE);
                    }
                });
                liveSeekbar.setVisibility(View.INVISIBLE);
                return;
            } else if (lastLocationEvent.isActiveLive()) {
                echoButton.setText(R.string.person_live_stop_btn);
                echoButton.setBackgroundResource(R.drawable.btn_live_stop_selector);
                echoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.stopLive();
                        findDescriptionContainer.setVisibility(View.INVISIBLE);
                    }
                });
                liveSeekbar.setVisibility(View.INVISIBLE);
                return;
            }
        }

        echoButton.setText(R.string.person_find_btn);
        echoButton.setBackgroundResource(R.drawable.btn_where_are_you_selector);
        liveSeekbar.setVisibility(View.VISIBLE);
        liveSeekbar.setProgress(0);
        findDescriptionContainer.setVisibility(View.VISIBLE);
        echoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.sendFindMessage();
                liveSeekbar.setVisibility(View.INVISIBLE);
                findDescriptionContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The button text and the click action use the same shifted step, so the timeout shown matches
     * the one that is sent. For example, a raw progress of 1 becomes 2, and both use
     * progressToMins(2).
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (liveSeekbar.getRealProgress() == 0) {
            echoButton.setText(R.string.person_find_btn);
            echoButton.setBackgroundResource(R.drawable.btn_where_are_you_selector);
            echoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.sendFindMessage();
                    liveSeekbar.setVisibility(View.INVISIBLE);
                    findDescriptionContainer.setVisibility(View.INVISIBLE);
                }
            });

        } else {

            // progress values 0 and 1 are raised to 2
            int progressShifted = liveSeekbar.getProgress();
            if (progressShifted == 0) {
                progressShifted = progressShifted + 2;
            } else if (progressShifted == 1) {
                progressShifted = progressShifted + 1;
            }
            String timeoutText = formatLiveTimeout(liveSeekbar
                    .progressToMins(progressShifted));
            String liveButtonTextFormat = activity
                    .getString(R.string.person_live_btn);
            String liveButtonText = new Formatter().format(
                    liveButtonTextFormat, timeoutText).toString();;

            echoButton.setText(liveButtonText);
            echoButton.setBackgroundResource(R.drawable.btn_live_selector);

            // A final copy is needed because the click listener captures the value after it has
            // been shifted.
            final int progressShifted2 = progressShifted;
            echoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activity.sendLiveRequest(liveSeekbar
                            .progressToMins(progressShifted2));
                    liveSeekbar.setVisibility(View.INVISIBLE);
                    findDescriptionContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Flips the flag on the friend and on the view, then saves the friend after either branch. The
     * tooltip flag is only ever set to true here, the first time a friend is marked as a favorite.
     */
    private void markAsFavorite() {
        final Echo echo = activity.getFriend();
    
        if (echo.isFavorite()) {
            echo.setFavorite(false);
            favoriteView.setSelected(false);
        } else {
            echo.setFavorite(true);
            favoriteView.setSelected(true);
            if (!EchoPreferencesManager.isFavoriteTooltipShown()) {
                EchoPreferencesManager.setFavoriteTooltipShown(true);
            }
        }
        EchoApp.getInstance().getEchoStore().saveEcho(echo);
    }

    /**
     * Plays the bottom-in animation only when the description container is already visible;
     * otherwise it does nothing.
     */
    private void showInfoContainer() {
        if (findDescriptionContainer.getVisibility() == View.VISIBLE) {
            final Animation bottomIn = AnimationUtils.loadAnimation(activity,
                    R.anim.bottom_in);
            findDescriptionContainer.startAnimation(bottomIn);
        }

    }

}
