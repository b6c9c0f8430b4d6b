package com.daltato.walking;

import com.daltato.geo.magnetic.WalkingState;
import com.daltato.motion2.StepDetector;

/**
 * Class to detect whether the user is walking, if they are moving at all, or whether they
 * are stationary.
 * 
 */
public class WalkingDetector {

    // State of whether the user is walking
    private final WalkingState state;

    // Step detector to detect whether the user is walking
    private final StepDetector detector;
    
	public WalkingDetector() {
		detector = new StepDetector();
		state = WalkingState.UNSPECIFIED;
	}
	
	/**
	 * Adds accelerometer values to step detector.
	 * 
	 * @param timestamp - timestamp of observation, in nanoseconds
	 * @param verticalAcceleration - vertical acceleration
	 */
	public void onAccelerometer(long timestamp, double verticalAcceleration) {
		
	    // Add to the step detector.
	    detector.addSample(timestamp, verticalAcceleration);
	    
	    // Query the step detector again if it differs from the stored state.
	    boolean oldState = (state.equals(WalkingState.WALKING));
	    if (detector.isStepDetected() != oldState) {
            detector.isStepDetected();
	    }
	}
	
	/**
	 * Returns the state of the walking detector
	 */
	public WalkingState getState() {
		// Reads the step detector's state directly.
		return detector.getWalkingState();
	}	
}
