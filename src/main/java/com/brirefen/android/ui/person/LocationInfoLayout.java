/*
 * Shows the friend's last location event on the person-find screen: an address or waiting text, a
 * badge icon, a distance and time line and a favorite toggle. It also drives the echo button and
 * network status text, which it looks up in the activity rather than in itself. initLayout must
 * run before any other method, because it finds the views and creates the timer and ellipsize
 * animation that the other methods use without null checks. Location and network updates fade the
 * button out, refresh the UI once the fade ends, and fade it back in after a delay. While
 * animationRunning is set, location updates and timer refreshes are skipped.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.location.EchoLocationListener;
import com.brirefen.android.location.LocationServiceHelper;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoLocation;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.EchoPreferencesManager;
import com.brirefen.android.utils.LocationEventTimer;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.EllipsizeAnimation;
import com.brirefen.android.widget.utils.LocationUtils;

import java.util.Formatter;

public class LocationInfoLayout extends LinearLayout implements View.OnClickListener, EchoLocationListener, PersonFindLayout{

    private PersonFindActivity personFindActivity;
    private TextView timeView;
    private TextView locationView;
    private boolean animationRunning;
    private View infoContainer;
    private Button echoButton;
    private String buttonFormat;
    private ImageView howls;
    private AnimationDrawable badgeBg;
    private boolean showingDistance;
    private Button favoriteView;
    private TextView networkStatusView;
    /**
     * Runs 1000 ms after a fade-out starts. The fade-out lasts 300 ms and keeps its end state, so
     * the button stays hidden for about 700 ms and then fades in over 300 ms. This handler is what
     * clears animationRunning. It also calls animationListener without a null check, so
     * setAnimationListener must have been called before any update starts this cycle.
     */
    private Handler echoButtonFadeInHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);
            echoButton.setVisibility(View.VISIBLE);
            fadeInAnimation.setDuration(300);
            echoButton.startAnimation(fadeInAnimation);
            animationRunning = false;
            animationListener.onAnimationEnd(null);

        }
    };
    private LocationEventTimer locationEventTimer;
    private EllipsizeAnimation ellipsizeAnimation;
    private Animation.AnimationListener animationListener;
    private View metricTooltip;

    public LocationInfoLayout(Context context) {
        super(context);
    }

    public LocationInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored while an animation is running. Only a new "inLocation" event takes the animated
     * path; any other event, or no event, refreshes at once from the echo passed in.
     */
    public void locationUpdated(final Echo echo) {
        if(animationRunning)
            return;

        final LocationEvent locationEvent = echo.getLastLocationEvent();
        if(locationEvent != null && locationEvent.isNew() && locationEvent.getMessageType().equals("inLocation")){
            animationRunning = true;
            networkStatusView.setText(R.string.person_find_found);
            infoContainer.setVisibility(View.GONE);
            // Fade the button out, refresh the info and fade the button back in
            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fade_out);
            fadeAnimation.setDuration(300);
            fadeAnimation.setFillAfter(true);
            // The refresh waits for the fade-out to end, so the button text changes while the
            // button is invisible. This path reads the friend from the activity, not the echo
            // argument.
            UiUtils.onAnimationEnd(fadeAnimation,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    refreshUi(personFindActivity.getFriend());
                    showInfoContainer();
                }
            });
            echoButton.startAnimation(fadeAnimation);
            // The fade-in delay is counted from the start of the fade-out, not its end.
            echoButtonFadeInHandler.sendEmptyMessageDelayed(0,1000);
        }else{
            refreshUi(echo);
        }
    }

    /**
     * Sets animationRunning in both branches. For "pending" the flag stays set until a later
     * non-pending status runs the fade cycle, or until stopAnimation is called. "OK" shows the
     * sent text, and any other non-pending status shows the not-sent text.
     */
    public void networkStatusUpdated(String status) {
        animationRunning = true;
        if(status.equals("pending")){
            echoButton.setText(R.string.person_find_sending);
            // Clears the landscape live-stop icon and padding that setButton may have applied.
            echoButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            echoButton.setPadding(0, 0, 0, 0);
            echoButton.setBackgroundResource(R.drawable.btn_blue_selector);
            // Kept disabled while sending; setButton turns it back on in the refresh after the
            // next status.
            echoButton.setEnabled(false);

            ellipsizeAnimation.start();
            infoContainer.setVisibility(View.GONE);
        }else{
            ellipsizeAnimation.stop();
            if(status.equals("OK"))
                networkStatusView.setText(R.string.person_find_sent);
            else{
                networkStatusView.setText(R.string.person_find_not_sent);
            }

            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fade_out);
            fadeAnimation.setDuration(300);
            fadeAnimation.setFillAfter(true);
            UiUtils.onAnimationEnd(fadeAnimation,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    refreshUi(personFindActivity.getFriend());
                    showInfoContainer();
                }
            });
            echoButton.startAnimation(fadeAnimation);
            echoButtonFadeInHandler.sendEmptyMessageDelayed(0,1000);
        }
    }

    public void enableEchoButton(){
            echoButton.setEnabled(true);
    }

    public void setMetricTooltip(View metricTooltip) {
        this.metricTooltip = metricTooltip;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * setOnClickListener replaces any earlier listener, and LocationShareLayout also registers
     * itself on R.id.echo_btn. Whichever layout ran initLayout last therefore receives the button
     * clicks.
     */
    public void initLayout(PersonFindActivity personFindActivity){
        this.personFindActivity = personFindActivity;
        locationView = (TextView) findViewById(R.id.location);
        timeView = (TextView) findViewById(R.id.time);

        favoriteView = (Button) findViewById(R.id.favorite);
        favoriteView.setOnClickListener(this);

        infoContainer = findViewById(R.id.info_container);

        echoButton = (Button) personFindActivity.findViewById(R.id.echo_btn);
        echoButton.setOnClickListener(this);

        buttonFormat = getContext().getString(R.string.person_find_title_format);
        howls = (ImageView) findViewById(R.id.badge);
        // The frame animation is loaded once and reused by setIconResource, so its isRunning state
        // carries over between refreshes.
        badgeBg = (AnimationDrawable) getContext().getResources().getDrawable(R.anim.beacon_frame_anim);
        ellipsizeAnimation = new EllipsizeAnimation(echoButton);
        networkStatusView = (TextView) personFindActivity.findViewById(R.id.network_status);

        // The periodic callback skips the refresh while an animation is running, so a tick cannot
        // change the button halfway through a fade.
        locationEventTimer = new LocationEventTimer(new Runnable(){
            @Override
            public void run() {
                if(!animationRunning)
                    refreshUi(personFindActivity.getFriend());
            }
        });
        locationEventTimer.start(60000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer stopped at a detach starts again when the view is shown again.
        if (locationEventTimer != null) {
            locationEventTimer.start(60000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while detached; onAttachedToWindow restarts it.
        if (locationEventTimer != null) {
            locationEventTimer.stop();
        }
        super.onDetachedFromWindow();
    }

    public View getLayout(){
        return this;
    }

    public boolean showTab() {
        return true;
    }

    public void onClick(View view) {
        switch(view.getId()){
            case R.id.favorite:
                markAsFavorite();
                break;
            case R.id.echo_btn:
                onEchoButtonClick();
                break;
        }
    }
 /**
  * Returning true consumes every touch that reaches this layout, so it does not pass on to the
  * parent.
  */
 public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Recomputes the distance from the device's current location. It only rewrites the time line
     * when setTimeView last chose the distance format. The text has the form distance, dot
     * separator, display time.
     */
    public void onLocationChanged(EchoLocation location) {
        Echo echo = personFindActivity.getFriend();
        LocationEvent locationEvent = echo.getLastLocationEvent();
        if (showingDistance && locationEvent != null) {
            String timeText = LocationUtils.getDistanceText(echo.getLastLocationEvent().getVisibleLocation(), LocationServiceHelper.getInstance().getLocation(), Profile.getDistanceUnit()) + getContext().getString(R.string.dot_separator) + UiUtils.getDisplayTime(echo.getLastLocationEvent().getDateCreated());
            timeView.setText(timeText);
        }
    }

    /**
     * This panel has no show or hide transition. Both methods change nothing and report a zero
     * duration.
     */
    public long show(boolean animationEnabled) {
        return 0;
    }

    public long hide(boolean animationEnabled) {
        return 0;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Clears the flag and the ellipsis animation, but a fade-in message that is already queued
     * still runs.
     */
    public void stopAnimation(){
        animationRunning = false;
        ellipsizeAnimation.stop();
    }

    /**
     * setMetricTooltip must have been called first, since the tooltip is dereferenced without a
     * check.
     */
    public void hideMetricTooltip() {
        if(metricTooltip.getVisibility() == VISIBLE)
            metricTooltip.setVisibility(GONE);
    }

    /**
     * Only ever selects the favorite view; markAsFavorite is what deselects it. The button is set
     * even when there is no event, but the info container is hidden in that case.
     */
    private void refreshUi(Echo echo){
        if(echo.isFavorite())
            favoriteView.setSelected(true);

        LocationEvent locationEvent = echo.getLastLocationEvent();
        setButton(echo);
        if (locationEvent == null) {
            infoContainer.setVisibility(View.GONE);
        } else {
            String description = getDescription(locationEvent);
            infoContainer.setVisibility(View.VISIBLE);
            locationView.setText(description);
            setIconResource(locationEvent);
            setTimeView(echo);
            // Shows the tooltip at most once: the friend must be paired, the tooltip not yet
            // shown, and at least 10 echoes sent or received. The stored flag keeps it from
            // appearing again.
            if (echo.isPaired() && !EchoPreferencesManager.isMetricTooltipShown() && EchoPreferencesManager.getNumberOfSentReceivedEchoes() >= 10) {
                metricTooltip.setVisibility(View.VISIBLE);
                EchoPreferencesManager.setMetricTooltipShown(true);
            }
        }
    }

    /**
     * Outgoing requests always show the waiting-for-response text. Otherwise a non-empty address
     * wins. With no address, live confirmations show the waiting-for-location text, and every
     * other type gives an empty string.
     */
    private String getDescription(LocationEvent locationEvent) {
        String type = locationEvent.getMessageType();
        if(type.equals("outRequestLocation") || type.equals("outRequestLive"))
            return getContext().getString(R.string.find_waiting_response);
        else {
            if (!TextUtils.isEmpty(locationEvent.getVisibleLocation().getAddress()))
                return locationEvent.getVisibleLocation().getAddress();
            else {
                if (type.equals("inConfirmLive") || type.equals("outConfirmLive"))
                    return getContext().getString(R.string.find_waiting_location);
                return "";
            }
        }
    }

    /**
     * An active live session gets the looping badge, and the isRunning check stops repeated
     * refreshes from restarting it. start() is posted so it runs after the new background has been
     * set on the view.
     */
    private void setIconResource(LocationEvent locationEvent) {
        if (locationEvent.isActiveLive()) {
            if (!badgeBg.isRunning()) {
                howls.setBackgroundDrawable(badgeBg);
                howls.post(new Runnable() {
                    @Override
                    public void run() {
                        badgeBg.start();
                    }
                });
            }
        } else {
            // Stops the loop before the static icon replaces it. The icon is the solid live one
            // for live events and the plain location one otherwise.
            if (badgeBg.isRunning())
                badgeBg.stop();
            if (locationEvent.isLive())
                howls.setBackgroundResource(R.drawable.ic_location_live_solid);
            else
                howls.setBackgroundResource(R.drawable.ic_location);
        }
    }

    /**
     * Resets showingDistance on every call, so onLocationChanged only updates the line when the
     * branch below sets it again. Stopped and reconnecting states use the live colour, and the
     * last branch restores the normal colour.
     */
    private void setTimeView(Echo echo){
        LocationEvent locationEvent = echo.getLastLocationEvent();
        showingDistance = false;
        String type = locationEvent.getMessageType();

        if(type.equals("outStoppedLive")){
            timeView.setText(R.string.person_out_live_stopped);
            timeView.setTextColor(getContext().getResources().getColor(R.color.live_event));
        }else if(type.equals("inStoppedLive")){
            String text = new Formatter().format(getContext().getString(R.string.person_in_live_stopped),echo.getFirstName()).toString();
            timeView.setText(text);
            timeView.setTextColor(getContext().getResources().getColor(R.color.live_event));
        }else if(locationEvent.isActiveLive() && locationEvent.isLiveLocationExpired()){
            timeView.setText(R.string.person_live_reconnecting);
            timeView.setTextColor(getContext().getResources().getColor(R.color.live_event));
        }else {

            // Outgoing requests and events with an empty location have no point to measure from,
            // so they show only the time.
            if (type.equals("outRequestLocation") || type.equals("outRequestLive") || locationEvent.getVisibleLocation().isEmpty()) {
                timeView.setText(UiUtils.getDisplayTime(echo.getLastLocationEvent().getDateCreated()));
            } else {
                showingDistance = true;
                String timeText = LocationUtils.getDistanceText(echo.getLastLocationEvent().getVisibleLocation(), LocationServiceHelper.getInstance().getLocation(), Profile.getDistanceUnit()) + getContext().getString(R.string.dot_separator) + UiUtils.getDisplayTime(echo.getLastLocationEvent().getDateCreated());
                timeView.setText(timeText);
            }
            timeView.setTextColor(getContext().getResources().getColor(R.color.person_find_time));
        }
    }

    /**
     * Resets the enabled state, icon and padding first, because earlier calls or
     * networkStatusUpdated may have changed them. No event or a plain event gives the find text
     * with the friend's truncated first name. Outgoing requests give the remind button, and an
     * active live session gives the stop button.
     */
    private void setButton(Echo echo){
        LocationEvent locationEvent = echo.getLastLocationEvent();
        echoButton.setEnabled(true);
        echoButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        echoButton.setPadding(0,0,0,0);
        if(locationEvent == null){
            echoButton.setText(new Formatter().format(buttonFormat,echo.getTruncatedFirstName()).toString());
            echoButton.setBackgroundResource(R.drawable.btn_find_selector);
        } else{
            String msgType = locationEvent.getMessageType();
            if(msgType.equals("outRequestLocation") || msgType.equals("outRequestLive")){
                echoButton.setText(R.string.person_remind_btn);
                echoButton.setBackgroundResource(R.drawable.btn_remind_selector);
            }else if(echo.getLastLocationEvent().isActiveLive()){
                echoButton.setText(R.string.person_live_stop_btn);
                echoButton.setBackgroundResource(R.drawable.btn_live_stop_selector);
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_live_stop);
                    echoButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    // Right padding equal to the left icon's width keeps the text centred. An
                    // intrinsic width of -1, meaning no intrinsic size, is clamped to 0.
                    echoButton.setPadding(0,0, drawable.getIntrinsicWidth()<0?0:drawable.getIntrinsicWidth(),0);
                }

            }else{
                echoButton.setText(new Formatter().format(buttonFormat,echo.getTruncatedFirstName()).toString());
                echoButton.setBackgroundResource(R.drawable.btn_find_selector);
            }
        }
    }

    /**
     * An active live session is checked first, so it is stopped rather than re-requested. A
     * pending outgoing location request resends a find, and a pending live request is resent with
     * its original timeout. The button is disabled before sending, except for stopLive, and stays
     * disabled until setButton or enableEchoButton runs.
     */
    private void onEchoButtonClick(){
        Echo echo = personFindActivity.getFriend();
        LocationEvent locationEvent = echo.getLastLocationEvent();
        if(locationEvent != null && locationEvent.isActiveLive()){
            personFindActivity.stopLive();
        }else if(locationEvent != null && locationEvent.getMessageType().equals("outRequestLocation")){
            echoButton.setEnabled(false);
            personFindActivity.sendFindMessage();
        }else if(locationEvent != null && locationEvent.getMessageType().equals("outRequestLive")){
            echoButton.setEnabled(false);
            personFindActivity.sendLiveRequest(locationEvent.getLiveSessionTimeoutMins());
        }else{
            echoButton.setEnabled(false);
            personFindActivity.sendFindMessage();
        }
    }

    /**
     * Toggles the favorite flag on the model and the view together, then saves the echo through
     * the app's store. Favoriting sets the favorite-tooltip flag here without showing anything.
     */
    private void markAsFavorite(){
        Echo echo = personFindActivity.getFriend();
        if(echo.isFavorite()){
            echo.setFavorite(false);
            favoriteView.setSelected(false);
        }else{
            echo.setFavorite(true);
            favoriteView.setSelected(true);
            if(!EchoPreferencesManager.isFavoriteTooltipShown())
                EchoPreferencesManager.setFavoriteTooltipShown(true);
        }
        EchoApp.getInstance().getEchoStore().saveEcho(echo);
    }

    /**
     * Slides the container in only when refreshUi left it visible, which needs a last location
     * event.
     */
    private void showInfoContainer() {
            if (infoContainer.getVisibility() == VISIBLE) {
                Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
                infoContainer.startAnimation(slideInAnimation);
            }
    }
}
