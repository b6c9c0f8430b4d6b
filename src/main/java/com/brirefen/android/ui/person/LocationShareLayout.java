/*
 * Offers the user an incoming request from the friend, either to share a location or to accept a
 * live session, and relabels the activity's echo button to answer it. showTab decides whether the
 * panel applies. show fills in the texts and slides the panel in, and hide slides it out or hides
 * it at once. After the slide, a handler fades the shared button in or out, then clears
 * animationRunning and notifies the listener. initLayout and setAnimationListener must both be
 * called before show or an animated hide.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;

import java.util.Formatter;

public class LocationShareLayout extends LinearLayout implements View.OnClickListener, PersonFindLayout {

    private TextView description;
    private PersonFindActivity personFindActivity;
    private Button shareButton;
    private TextView title;
    private String titleShareFormat;
    private String titleLiveFormat;
    private TextView liveTimeoutView;
    private boolean animationRunning;
    private Animation.AnimationListener animationListener;
    /**
     * Runs after the slide-in ends. clearAnimation drops the kept slide transform, and the panel
     * gets a fixed background colour before the button fades in.
     */
    private Handler showAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clearAnimation();
            shareButton.setVisibility(View.VISIBLE);
            setBackgroundColor(0xff454545);
            final Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            fadeAnimation.setDuration(300);
            fadeAnimation.setFillAfter(true);
            UiUtils.onAnimationEnd(fadeAnimation, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    shareButton.clearAnimation();
                    animationRunning = false;
                    // The listener is called without a null check, so setAnimationListener must
                    // have been called first.
                    animationListener.onAnimationEnd(fadeAnimation);
                }
            });
            shareButton.startAnimation(fadeAnimation);
        }
    };
    /**
     * Runs after the slide-out ends. It hides the panel, then fades the shared button out and sets
     * it to GONE when the fade finishes.
     */
    private Handler hideAnimationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            setVisibility(View.GONE);
            clearAnimation();
            final Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fade_out);
            fadeAnimation.setDuration(300);
            fadeAnimation.setFillAfter(true);
            UiUtils.onAnimationEnd(fadeAnimation,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    shareButton.clearAnimation();
                    shareButton.setVisibility(View.GONE);
                    animationRunning = false;
                    animationListener.onAnimationEnd(fadeAnimation);
                }
            });
            shareButton.startAnimation(fadeAnimation);
        }
    };

    public LocationShareLayout(Context context) {
        super(context);
    }

    public LocationShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True for any incoming live request, or for an incoming location request from a friend who is
     * not a favorite. A favorite's location request gives false.
     */
    public boolean showTab() {
        Echo echo = personFindActivity.getFriend();
        LocationEvent locationEvent = echo.getLastLocationEvent();
        return locationEvent != null && ((!echo.isFavorite() && locationEvent.getMessageType().equals("inRequestLocation")) || locationEvent.getMessageType().equals("inRequestLive"));
    }

    /**
     * Dereferences the last event without a null check, so it relies on showTab having returned
     * true. A favorite's location request, or any type other than the two requests, hides the
     * panel at once and returns 0.
     */
    public long show(boolean animationEnabled) {
        Echo echo = personFindActivity.getFriend();
        LocationEvent locationEvent = echo.getLastLocationEvent();
        if(echo.isFavorite() || !locationEvent.getMessageType().equals("inRequestLocation")){
            if(locationEvent.getMessageType().equals("inRequestLive")){
                title.setText(new Formatter().format(titleLiveFormat, echo.getTruncatedFirstName()).toString());
                // The timeout text looks like "for " followed by the remaining time, e.g. 30
                // minutes passed as 1,800,000 ms.
                description.setText(new Formatter().format(getContext().getString(R.string.person_live_description),formatLiveTimeout(locationEvent.getLiveSessionTimeoutMins())).toString());
                shareButton.setText(R.string.person_live_accept_btn);
                return startShowAnimation(animationEnabled);
            }else
                return hide(false);
        }else{
            title.setText(new Formatter().format(titleShareFormat, echo.getTruncatedFirstName()).toString());
            description.setText(R.string.person_share_description);
            shareButton.setText(R.string.person_share_btn);
            liveTimeoutView.setVisibility(View.GONE);
            return startShowAnimation(animationEnabled);
        }
    }

    /**
     * Does nothing and returns 0 when the panel is already visible, leaving animationRunning
     * unchanged. With animation disabled the slide lasts 0 ms, but the handler chain still fades
     * the button in and clears the flag.
     */
    private long startShowAnimation(boolean animationEnabled){
        if(getVisibility() != View.VISIBLE){
            setVisibility(View.VISIBLE);
            animationRunning = true;
            Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.bottom_in);
            slideInAnimation.setDuration(getAnimationDuration(animationEnabled));
            slideInAnimation.setFillAfter(true);
            UiUtils.onAnimationEnd(slideInAnimation,showAnimationHandler);
			startAnimation(slideInAnimation);
            return slideInAnimation.getDuration();
        }
        return 0;
    }

    /**
     * Without animation the panel and button are hidden at once, and neither the flag nor the
     * listener is touched. With animation the slide lasts 200 ms and hideAnimationHandler finishes
     * the work.
     */
    public long hide(boolean animationEnabled) {
        if(!animationEnabled){
            shareButton.setVisibility(GONE);
            setVisibility(GONE);
            return 0;
        }
        else {
            animationRunning = true;
            Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.bottom_out);
            slideOutAnimation.setFillAfter(true);
            slideOutAnimation.setDuration(getAnimationDuration(animationEnabled));
            UiUtils.onAnimationEnd(slideOutAnimation,hideAnimationHandler);
			startAnimation(slideOutAnimation);
			return slideOutAnimation.getDuration();
        }
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Only clears the flag; a pending end-of-animation handler still runs.
     */
    public void stopAnimation() {
        animationRunning = false;
    }

    public void initLayout(PersonFindActivity personFindActivity) {
        this.personFindActivity = personFindActivity;
        description = (TextView) findViewById(R.id.share_description);
        // Same shared activity button that LocationInfoLayout uses.
        shareButton = (Button) personFindActivity.findViewById(R.id.echo_btn);
        shareButton.setOnClickListener(this);
        title = (TextView) findViewById(R.id.share_title);
        liveTimeoutView = (TextView) findViewById(R.id.share_live_timeout);
        titleShareFormat = getContext().getString(R.string.person_share_title_format);
        titleLiveFormat = getContext().getString(R.string.person_live_title_format);
    }

    public View getLayout() {
        return this;
    }

    /**
     * Consumes every touch that reaches the panel, so it does not pass on to the parent.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.echo_btn) {
            onShareButtonClicked();
        }
    }

    /**
     * Only the two incoming request types trigger a reply. Other types, and a missing event, do
     * nothing.
     */
    private void onShareButtonClicked(){
        Echo echo = personFindActivity.getFriend();
        LocationEvent locationEvent = echo.getLastLocationEvent();
        if(locationEvent != null){
            if(locationEvent.getMessageType().equals("inRequestLocation"))
                personFindActivity.sendShareMessage();
            else if(locationEvent.getMessageType().equals("inRequestLive"))
                personFindActivity.sendLiveAccept();
        }
    }

    /**
     * Minutes become milliseconds; the long multiplier makes the final product long, e.g. 30
     * becomes 1,800,000.
     */
    private String formatLiveTimeout(int liveSessionTimeoutMins){
        return "for "+UiUtils.getRemainingTime(liveSessionTimeoutMins*60*1000L,false,"");
    }

    private long getAnimationDuration(boolean animationEnabled){
        return animationEnabled ? 200 : 0;
    }
}
