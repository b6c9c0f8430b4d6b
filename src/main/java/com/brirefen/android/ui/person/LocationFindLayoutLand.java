/*
 * Landscape version of the panel with a single seekbar: position 0 means a one-off find, and any
 * higher position means a live session of progress×15 minutes. initLayout must run first, to wire
 * the seekbar and the activity's echo button. show and hide change visibility at once and always
 * return 0, and the animation methods do nothing, so isAnimationRunning is always false.
 * onProgressChanged sets isLiveView and the button label, and onClick reads isLiveView to choose
 * the request.
 */
package com.brirefen.android.ui.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brirefen.android.R;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.LocationEvent;
import com.brirefen.android.utils.UiUtils;

import java.util.Formatter;

public class LocationFindLayoutLand extends LinearLayout implements PersonFindLayout, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

   private static final int PROGRESS_INTERVAL_MINS = 15;

   private PersonFindActivity personFindActivity;
   private SeekBar seekbar;
   private boolean isLiveView;
   private Button findButton;
   /**
    * Format string filled with the formatted duration to make the live button label.
    */
   private String liveButtonFormat;

   public LocationFindLayoutLand(Context context) {
      super(context);
   }

   public LocationFindLayoutLand(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void initLayout(PersonFindActivity personFindActivity) {
      this.personFindActivity = personFindActivity;
      seekbar = (SeekBar) findViewById(R.id.live_seekbar);
      seekbar.setOnSeekBarChangeListener(this);
      findButton = (Button) personFindActivity.findViewById(R.id.echo_btn);
      findButton.setOnClickListener(this);
      liveButtonFormat = getContext().getString(R.string.person_live_btn);
   }

   public View getLayout() {
      return this;
   }

   /**
    * The tab is shown when there is no last event or when its message type equals one of the four
    * listed strings; any other type hides it.
    */
   public boolean showTab() {
      Echo echo = this.personFindActivity.getFriend();
      LocationEvent locationEvent = echo.getLastLocationEvent();
      return locationEvent == null || locationEvent.getMessageType().equals("inLocation")
            || locationEvent.getMessageType().equals("outLocation")
            || locationEvent.getMessageType().equals("outStoppedLive")
            || locationEvent.getMessageType().equals("inStoppedLive");
   }

   /**
    * The animate argument is ignored; the change is immediate.
    */
   public long show(boolean animate) {
      this.findButton.setVisibility(View.VISIBLE);
      setVisibility(View.VISIBLE);
      return 0;
   }

   public long hide(boolean animate) {
      this.findButton.setVisibility(View.GONE);
      setVisibility(View.GONE);
      return 0;
   }

   /**
    * Example: progress 2 gives 30 minutes, which is 1,800,000 ms; that value goes to
    * UiUtils.getRemainingTime, and the result is put into the button label.
    */
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (progress == 0) {
         findButton.setText(R.string.person_find_btn);
         findButton.setBackgroundResource(R.drawable.btn_where_are_you_selector);
         isLiveView = false;
      } else {
         int mins = progressToMins(progress);
         // The 1000L operand makes the final multiplication use long arithmetic.
         long timeMillis = mins * 60 * 1000L;
         String timeout = UiUtils.getRemainingTime(timeMillis, true, "");
         String buttonText = new Formatter().format(liveButtonFormat, timeout).toString();
         findButton.setText(buttonText);
         findButton.setBackgroundResource(R.drawable.btn_live_selector);
         isLiveView = true;
      }
   }

   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   public void onStopTrackingTouch(SeekBar seekBar) {

   }

   public boolean isAnimationRunning() {
      return false;
   }

   public boolean isVisible() {
      return getVisibility() == VISIBLE;
   }

   public void setAnimationListener(Animation.AnimationListener animationListener) {

   }

   public void stopAnimation() {

   }

   /**
    * Unlike the portrait layout there is no +15 offset here, because position 0 means find mode
    * rather than the shortest session.
    */
   public void onClick(View view) {
      if (view.getId() == R.id.echo_btn) {
         if (isLiveView) {
            personFindActivity.sendLiveRequest(progressToMins(seekbar.getProgress()));
         } else {
            personFindActivity.sendFindMessage();
         }
      }
   }

   /**
    * Passes each touch on the panel to the seekbar's own handler and returns that handler's
    * result.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return seekbar.onTouchEvent(event);
   }

   /**
    * Example: progress 4 gives 60 minutes.
    */
   private int progressToMins(int progress) {
      return progress * PROGRESS_INTERVAL_MINS;
   }

}
