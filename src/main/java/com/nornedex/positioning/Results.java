package com.nornedex.positioning;

/**
 * Outcome of a verification. It holds either an accuracy with an optional GPS distance, or an
 * error code and message.
 */
public class Results {

	/**
	 * -1 marks a value the server did not supply.
	 */
	private double accuracy 							= -1,
			gpsDistance 					= -1;

	private boolean hasError							= false;

	private int errorCode								= -1;

	private String errorMessage;

	public Results(double accuracy){
		this.accuracy = accuracy;
		this.hasError = false;
	}
	
	public Results(double accuracy, double gpsDistance){
		this.gpsDistance = gpsDistance;
		this.accuracy = accuracy;
		this.hasError = false;
	}

	/**
	 * Accuracy and distance stay -1 for error results.
	 */
	public Results(boolean hasError, int errorCode, String errorMessage){
		this.hasError = hasError;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/** Get the accuracy.
	 * @return The accuracy value.
	 */
	public double getAccuracy(){
		return accuracy;
	}

	/** This method returns the distance value between the presented coordinates and the GPS location that the system is currently matching the scan data towards.
	 * The GPS distance will be in metres. 
	 * @return The distance in metres of the match position between the presented latitude/longitude versus the current GPS location that the system is using.
	 */
	public double getGPSDistance(){
		return gpsDistance;
	}

	public Error getError(){
		// Returns null when there is no error. A new object is built on every call.
		return (hasError) ? new Error(errorCode, errorMessage) : null;	
	}
	
	public boolean hasError(){
		return hasError;
	}
}
