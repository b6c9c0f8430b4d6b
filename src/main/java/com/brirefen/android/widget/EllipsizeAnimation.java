package com.brirefen.android.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Appends "..." to the text and repeatedly highlights one dot at a time
 * while the other dots are shown half transparent.
 */
public class EllipsizeAnimation {
	
	private ForegroundColorSpan transparentSpan;
	private ForegroundColorSpan solidSpan;
	private boolean running;
	private int dotPhase;	
	private TextView textView;
	private int startIndex;
	
	public EllipsizeAnimation(TextView textView){
		this.textView = textView;
		// Alpha 127 is about half of 255.
		transparentSpan = new ForegroundColorSpan(textView.getTextColors().withAlpha(127).getDefaultColor());
		solidSpan = new ForegroundColorSpan(textView.getTextColors().getDefaultColor());
	}
	
	public void start(){
		
		// Calling start while running does nothing, unless the text was replaced and the dots are
		// gone. Starting again after stop appends another "...".
		if (!running || textView.getText().length() < startIndex+3){
			
			running = true;
			// The three dots occupy startIndex to startIndex+3.
			startIndex = textView.getText().length();
			textView.append("...");
			
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}
	
	public void stop(){
		
		// The dots stay in the text with their last colouring.
		handler.removeMessages(0);
		
		running = false;
	}
	
	public boolean isRunning(){
		return running;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Stops rescheduling once stopped, or once the text becomes too short to hold the
			// dots.
			if (running && textView.getText().length() >= startIndex+3){
				
				// The TextView must hold spannable text or this cast fails.
				Spannable spannable = (Spannable)textView.getText();
				
				// Both span objects are reused, so each setSpan call moves the existing span
				// instead of adding another.
				spannable.setSpan(transparentSpan, startIndex, startIndex+3, Spannable.SPAN_INTERMEDIATE | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				spannable.setSpan(solidSpan, startIndex+dotPhase, startIndex+dotPhase+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				dotPhase++;
				// The bright dot cycles 0, 1, 2, advancing every 300 ms.
				if (dotPhase == 3){
					dotPhase = 0;
				}
				
				handler.sendEmptyMessageDelayed(0, 300);
			} else {
				running = false;
			}
		};
	};

}
