/*
 * Bottom panel that lets the user either ask once for the location of the friend returned by the
 * activity, or start a live session whose length is picked on a seekbar in 15-minute steps.
 * initLayout must run first, because it wires the radio group, both seekbars, the close button and
 * the activity's shared echo button to this view. show and hide can slide the panel in or out.
 * While they do, they set animationRunning, and a handler then fixes the final visibility and
 * calls the listener from setAnimationListener, so that listener must be set before any animated
 * call. The radio choice sets isLiveView, which onClick reads to pick the request to send.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;

import java.util.Formatter;

public class LocationFindLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener,
      SeekBar.OnSeekBarChangeListener, View.OnClickListener, PersonFindLayout {

   /**
    * Seekbar step size; progress p maps to p*15+15 minutes, so even progress 0 means a 15-minute
    * session.
    */
   private static final int PROGRESS_INTERVAL_MINS = 15;

   private PersonFindActivity personFindActivity;
   private TextView description;
   private SeekBar disabledSeekbar;
   private SeekBar enabledSeekbar;
   private TextView liveTimeoutView;
   private TextView title;
   private RadioButton liveRadioButton;
   private Button findButton;
   private RadioButton findRadioButton;
   private boolean isLiveView;
   private boolean animationRunning;
   private Animation.AnimationListener animationListener;
   private String titleFormat;
   /**
    * Runs when the slide-in animation registered in show ends: it reveals the echo button that was
    * kept invisible during the slide, clears the flag and tells the listener, passing a null
    * animation.
    */
   private Handler showAnimationHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
         setBackgroundColor(0xff454545);
         clearAnimation();
         findButton.setVisibility(View.VISIBLE);
         findButton.clearAnimation();
         animationRunning = false;
         animationListener.onAnimationEnd(null);
      }
   };

   /**
    * Finishes an animated hide: it makes the view GONE, drops the filled-after animation, and
    * re-enables the echo button that hide disabled while leaving it hidden.
    */
   private Handler hideAnimationHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
         setVisibility(View.GONE);
         clearAnimation();
         findButton.setVisibility(View.GONE);
         findButton.setEnabled(true);
         animationRunning = false;
         animationListener.onAnimationEnd(null);
      }
   };

   public LocationFindLayout(Context context) {
      super(context);
   }

   public LocationFindLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * The tab is offered only while the friend has no last location event.
    */
   public boolean showTab() {
      Echo echo = this.personFindActivity.getFriend();
      LocationEvent locationEvent = echo.getLastLocationEvent();
      return locationEvent == null;
   }

   /**
    * Returns the animation length in ms, or 0 when the panel is already visible or animate is
    * false; an already visible panel is left untouched.
    */
   public long show(boolean animate) {
      long res = 0;
      if (getVisibility() != View.VISIBLE) {
         Echo echo = this.personFindActivity.getFriend();
         title.setText(new Formatter().format(titleFormat, echo.getTruncatedFirstName()).toString());
         // Checking a radio button fires onCheckedChanged, which sets the button text, the seekbar
         // and isLiveView to match the friend's current state.
         if (echo.getLastLocationEvent() != null && echo.getLastLocationEvent().isLive()) {
            liveRadioButton.setChecked(true);
         } else {
            findRadioButton.setChecked(true);
         }
         setVisibility(View.VISIBLE);
         if (animate) {
            animationRunning = true;
            // Kept invisible until showAnimationHandler reveals it, so the button does not appear
            // before the panel has slid in.
            this.findButton.setVisibility(View.INVISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
            // getAnimationDuration(true) is 200 ms, which replaces the duration from the animation
            // resource.
            anim.setDuration(getAnimationDuration(animate));
            UiUtils.onAnimationEnd(anim, showAnimationHandler);
            startAnimation(anim);
            res = anim.getDuration();
         } else {
            this.findButton.setVisibility(View.VISIBLE);
         }
      }
      return res;
   }

   /**
    * Unlike show, hide has no visibility check and runs even when the panel is already hidden.
    */
   public long hide(boolean animate) {
      long res;
      if (!animate) {
         this.findButton.setVisibility(View.GONE);
         setVisibility(View.GONE);
         res = 0;
      } else {
         animationRunning = true;
         Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
         // fillAfter keeps the panel at its slid-out position until the handler sets it GONE.
         anim.setFillAfter(true);
         anim.setDuration(getAnimationDuration(animate));
         UiUtils.onAnimationEnd(anim, hideAnimationHandler);
         startAnimation(anim);
         // Blocks requests while the panel slides out; hideAnimationHandler enables the button
         // again.
         this.findButton.setEnabled(false);
         res = anim.getDuration();
      }
      return res;
   }

   public boolean isAnimationRunning() {
      return this.animationRunning;
   }

   public boolean isVisible() {
      return getVisibility() == VISIBLE;
   }

   public void setAnimationListener(Animation.AnimationListener listener) {
      this.animationListener = listener;
   }

   /**
    * Only clears the flag; an animation already started still runs, and its end handler still
    * fires.
    */
   public void stopAnimation() {
      animationRunning = false;
   }

   public void initLayout(PersonFindActivity personFindActivity) {
      this.personFindActivity = personFindActivity;
      title = (TextView) findViewById(R.id.find_title);
      this.titleFormat = getContext().getString(R.string.person_find_title_format);

      description = (TextView) findViewById(R.id.find_description);
      RadioGroup radioGroup = (RadioGroup) findViewById(R.id.find_radio_group);
      radioGroup.setOnCheckedChangeListener(this);
      this.findRadioButton = (RadioButton) findViewById(R.id.find_radio);
      this.liveRadioButton = (RadioButton) findViewById(R.id.live_radio);

      // The echo button lives in the activity's layout, not in this panel, so it is looked up
      // there.
      this.findButton = (Button) personFindActivity.findViewById(R.id.echo_btn);
      this.findButton.setOnClickListener(this);

      enabledSeekbar = (SeekBar) findViewById(R.id.live_seekbar_enabled);
      enabledSeekbar.setOnSeekBarChangeListener(this);
      disabledSeekbar = (SeekBar) findViewById(R.id.live_seekbar_disabled);
      // The disabled seekbar is shown in find mode as a read-only mirror of the live duration.
      disabledSeekbar.setEnabled(false);

      liveTimeoutView = (TextView) findViewById(R.id.live_timeout);

      findViewById(R.id.find_close_btn).setOnClickListener(this);

      // init view
      onProgressChanged(enabledSeekbar, enabledSeekbar.getProgress(), false);
   }

   public View getLayout() {
      return this;
   }

   /**
    * Swaps the echo button's text and background, the description and which seekbar is shown; any
    * other id changes nothing.
    */
   public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
      switch (checkedId) {
         case R.id.find_radio:
            findButton.setText(R.string.person_find_btn);
            findButton.setBackgroundResource(R.drawable.btn_where_are_you_selector);
            description.setText(R.string.person_find_description);
            enabledSeekbar.setVisibility(View.GONE);
            disabledSeekbar.setVisibility(View.VISIBLE);
            // Copies the live progress so the greyed-out bar shows the last chosen duration.
            disabledSeekbar.setProgress(enabledSeekbar.getProgress());
            liveTimeoutView.setEnabled(false);
            isLiveView = false;
            break;
         case R.id.live_radio:
            findButton.setText(R.string.person_live_btn);
            findButton.setBackgroundResource(R.drawable.btn_live_selector);
            description.setText(R.string.person_live_description0);
            disabledSeekbar.setVisibility(View.GONE);
            enabledSeekbar.setVisibility(View.VISIBLE);
            liveTimeoutView.setEnabled(true);
            isLiveView = true;
            break;
      }
   }

   /**
    * Example: progress 5 gives 90 minutes, shown as "1 hr 30 min"; progress 3 gives 60, shown as
    * "1 hr " with a trailing space; progress 0 gives "15 min".
    */
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      int mins = progress * PROGRESS_INTERVAL_MINS + PROGRESS_INTERVAL_MINS;
      String text = "";
      int hours = mins / 60;
      if (hours >= 1) {
         text = hours + " hr ";
      }
      mins = mins % 60;
      if (mins > 0) {
         text = text + mins + " min";
      }
      liveTimeoutView.setText(text);
   }

   public void onStartTrackingTouch(SeekBar seekBar) {}

   public void onStopTrackingTouch(SeekBar seekBar) {}

   /**
    * The close button hides the panel with animation. The echo button sends a live request using
    * the same minutes formula as onProgressChanged, or otherwise a one-off find.
    */
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.find_close_btn:
            hide(true);
            break;
         case R.id.echo_btn:
            if (isLiveView) {
               personFindActivity.sendLiveRequest(enabledSeekbar.getProgress() * PROGRESS_INTERVAL_MINS + PROGRESS_INTERVAL_MINS);
            } else {
               personFindActivity.sendFindMessage();
            }
            break;
      }
   }

   /**
    * Consumes every touch on the panel so that views beneath it do not handle it.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return true;
   }


   /**
    * Only called here with true, giving 200.
    */
   private long getAnimationDuration(boolean animate) {
      return animate ? 200 : 0;
   }

}
