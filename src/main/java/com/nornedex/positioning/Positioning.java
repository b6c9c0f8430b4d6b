package com.nornedex.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.nornedex.positioning.data.Recommendation;
import com.nornedex.positioning.data.NornedexLocation;

import java.util.ArrayList;

/**
 * A BroadcastReceiver for its own scanner, http and locator events. Each request ends with one
 * broadcast on getPositioningIntentString(), with the request type in the "type" extra. Only one
 * request is tracked at a time: each call overwrites requestType and the shared request fields.
 */
public class Positioning  extends BroadcastReceiver {

	private static final boolean DEBUG_MODE = false;

	public static final String API_KEY_STRING    = "apiKey";
	public static final String GPS_LATITUDE      = "latitude";
	public static final String GPS_LONGITUDE     = "longitude";
	public static final String POSITIONING_ERROR_MESSAGE = "errorMessage";
	public static final String POSITIONING_HAS_ERROR     = "hasError";
	public static final String POSITIONING_INTENT_TYPE   = "type";

	public static final String LIST_ID_FACTUAL    = "FACT";
	public static final String LIST_ID_FOURQUARE  = "FSQ";

	/** Call the verify method in Positioning with this parameter set.*/
	public static final int NORMAL_VERIFICATION          = 0;

	/** Call the verify method in Positioning with this parameter set in the ASSISTED mode.*/
	public static final int ASSISTED_VERIFICATION        = 1;

	/** Call for a recommendation. This triggers the ASSISTED mode.*/
	public static final int ASSISTED_RECOMMENDATION      = 2;

	/** Call for a recommendation. This triggers the NORMAL mode.*/
	public static final int NORMAL_RECOMMENDATION        = 3;

	/** Call this if you want to commit the data that is currently on the phone.*/
	public static final int COMMIT                       = 4;

	/** Request type used when location is fetched.*/
	public static final int GPS_POSITION_RESPONSE        = 6;

	/** Request type used when locations list is fetched.*/
	public static final int LOCATION_LIST_RESPONSE        = 7;

	/** Send this as outputType in verifyLocation if you want to get the verification distance from the reported gps coordinates.*/
	public static final int DETAILED_VERIFICATION_OUTPUT = 1;

	/** Default output type. This will return only boolean value.*/
	public static final int NORMAL_VERIFICATION_OUTPUT   = 0;

	/**
	 * Static, so it is shared by every Positioning instance and holds the last list fetched by any
	 * of them.
	 */
	private static ArrayList<NornedexLocation>   privateLocations;

	private double[]			latestKnownCoordinates;

	private String				POSITIONING_COMPLETED_INTENT,
	GPS_POSITION,
	GPS_ACCURACY,
	deviceID,
	apiKey,
	locationId,
	secondaryLocationId 		= null,
	locationName,
	secondaryLocationName 		= null;

	private String[]			listId;

	private boolean				isReference,
	shouldVerify,
	isBlocked 					= false;

	private Locator				locator;
	private Scanner				scanner;
	private HTTPComm			http;
	private Results				results;

	private ArrayList<ArrayList<String[]>>	scanResults;

	private ArrayList<Recommendation>		recommendations;
	private ArrayList<ArrayList<ArrayList<String[]>>>	multipleScanResults;

	private Context				context;
	private Build 				build;
	private String				APP_PACKAGE_NAME;
	private Handler				handler;
	private int					commitDataCounter	= 0,
	MAX_DATA_COMMIT_SCANS = 0,
	requestType			= 0;

	private double				finalAccuracy,
	accuracyScore;

	private Boolean				isActive			= false,
	interrupt			= false;

	/** The Positioning class starts the Positioning request and a request is finished when the positioning intent has been sent and received.*/
	public Positioning(Context context, String apiKey) {
		// The context's class name, not the app package. It names the completion action and tags
		// the internal broadcasts.
		APP_PACKAGE_NAME = context.getClass().getName();
		this.apiKey 			= apiKey;
		this.context 			= context;
		// For a context class com.example.MainActivity this gives
		// "com.example.MainActivity.positioning.VERIFICATION_COMPLETE".
		this.POSITIONING_COMPLETED_INTENT = APP_PACKAGE_NAME+".positioning.VERIFICATION_COMPLETE";
		build					= new Build();
		scanner 				= new Scanner(context, APP_PACKAGE_NAME);
		finalAccuracy			= -1d;
		multipleScanResults 	= new ArrayList<ArrayList<ArrayList<String[]>>>();
		deviceID 				= scanner.getMacAddress();
		handler					= new Handler();

		try{
			registerInternalReceiver(context, "com.nornedex.positioning.SCANNER");	
			registerInternalReceiver(context, "com.nornedex.positioning.HTTP_COMPLETE");
			registerInternalReceiver(context, "com.nornedex.positioning.LOCATION_IS_AVAILABLE");
			// This is the broadcast receiver that waits for a intent from the second scanner.
			registerInternalReceiver(context, "com.nornedex.positioning.SECONDARY_SCAN");
		} catch (Exception e){

		}

		// Set before startLocator() so finish() will unregister even when later steps fail.
		isActive = true;

		startLocator();

		// This must come after startLocator(), because HTTPComm takes its starting coordinates
		// from the locator.
		http                    = new HTTPComm(context, apiKey, APP_PACKAGE_NAME, locator.getLatLongArrayDouble()[0], locator.getLatLongArrayDouble()[1]);
	}
	/** 
	 * Start the locator for getting the users location. It is recommended to call this method before you make any position requests, since the locator needs some time to lock on to the location.
	 */
	public void startLocator(){
		if (locator == null){
			locator = new Locator(context, APP_PACKAGE_NAME);
			latestKnownCoordinates = locator.getLatLongArrayDouble();
			setFinalAccuracy(locator.getAccuracy());
		} else {
			locator.refreshLocation();
			latestKnownCoordinates = locator.getLatLongArrayDouble();
			setFinalAccuracy(locator.getAccuracy());
		}
	}

	/**
	 * Get the intent that needs to be listened to for incoming messages.
	 * @return The intent string.
	 */
	public String getPositioningIntentString(){
		return POSITIONING_COMPLETED_INTENT;
	}
	/**
	 * Verify a location from our database. This method will contact the server at the end.
	 * @param locationId The location id from our database. 
	 * @param locationName  The name of the location. This is not used to query our database, but the method has strings to ensure robustness.
	 * @param isReference Indicates if the scan data should be used to populate the database.
	 * @param outputType
	 * @param listId
	 */
	public void verifyLocation(String locationId, String locationName, boolean isReference, int outputType, String listId){
		assert locationId != null; // No location identification value provided.
		assert locationName != null; // No location name provided.
		assert listId != null; // No list-id provided.

		results			= null;
		requestType 	= NORMAL_VERIFICATION;
		this.locationId 		= locationId;
		this.locationName 		= locationName;
		shouldVerify 			= true;
		this.isReference 		= isReference;
		// Wrapped in a one-element array; the scan handler reads listId[0].
		this.listId				= new String [] {listId};
		setFinalAccuracy(locator.getAccuracy()); // Update the final accuracy to avoid errors.
		scanner.start(false); // Start the scanner.
	}

	/**
	 * Verify a location. This method will contact the server at the end.
	 * @param locationId The location id from our database. 
	 * @param locationName  The name of the location. This is not used to query our database, but the method has strings to ensure robustness.
	 * @param isReference Indicates if the scan data should be used to populate the database.
	 * @param latitude The latitude from GPS in format 42.12345
	 * @param longitude The longitude from GPS in format 42.12345
	 * @param accuracy The accuracy of your GPS position in metres.
	 * @param listId The list-ID for the room list.
	 */
	public void verifyLocation(String locationId, String locationName, boolean isReference, int outputType, double latitude, double longitude, double accuracy, String listId){
		assert listId != null; // No list-id provided.
		assert locationId != null; // No location identification value provided.
		assert locationName != null; // No location name provided.

		results			= null;
		requestType 	= ASSISTED_VERIFICATION;
		this.locationId 		= locationId;
		this.locationName 		= locationName;
		this.isReference 		= isReference;
		shouldVerify 			= false;
		// For example, latitude 60.17 and longitude 24.94 give "[60.17,24.94]".
		GPS_POSITION = "["+String.valueOf(latitude)+","+String.valueOf(longitude)+"]";
		GPS_ACCURACY = String.valueOf(accuracy);
		this.listId				= new String [] {listId};
		scanner.start(false);
	} 

	/**
	 * Get a list of recommendations. This method will contact the server after a scan has completed.
	 * @param latitude The latitude from GPS in format 42.12345
	 * @param longitude The longitude from GPS in format 42.12345
	 * @param accuracy The accuracy of your GPS position in metres.
	 * @param listId
	 */
	public void fetchRecommendations(final double latitude, final double longitude, final double accuracy, final String[] listId){		
		assert listId != null; // The listId is not provided.

		// Only one recommendation request runs at a time. A second call waits in a thread until
		// the first one unblocks.
		if (!isBlocked){
			this.listId				= listId;
			requestType 			= ASSISTED_RECOMMENDATION;
			GPS_POSITION 			= "["+String.valueOf(latitude)+","+String.valueOf(longitude)+"]";
			GPS_ACCURACY 			= String.valueOf(accuracy);
			scanner.start(false);
			block();
		} else {
			// Wait for the running request to finish, then retry.
			new Thread (   new Runnable() {
				public void run() {
					int counter = 0;
					int maxAttemtps = 10;
					// Polls every 1.5 s for at most 10 rounds (about 15 s). After that the block
					// is forced off and the request is retried from this background thread.
					while (isBlocked){ 
						try {
							if (maxAttemtps > counter) {
								Thread.sleep(1500);
								counter ++;
							} else {
								isBlocked = false;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					unBlock();
					fetchRecommendations(latitude, longitude, accuracy, listId);
				}
			}).start();

		}
	}
	/**
	 * Interrupts an ongoing data commit.
	 */
	public void commitDataInterrupt(){
		// Read only when a commit scan finishes. The running scan completes, and the scans
		// collected so far are then sent.
		interrupt = true;
	}
	/**
	 * Get a list of recommendations. This method will contact the server after a scan has completed.
	 * @param listId The listId for the returned room.
	 */
	public void fetchRecommendations(final String[] listId){	
		assert listId != null; // The listId is not provided.

		if (!isBlocked){
			requestType 			= NORMAL_RECOMMENDATION;
			this.listId				= listId;
			setFinalAccuracy(locator.getAccuracy());
			scanner.start(false);
			block();
		} else {
			// Wait for the running request to finish, then retry.
			new Thread (   new Runnable() {
				public void run() {
					int counter = 0;
					int maxAttemtps = 10;
					while (isBlocked){ 
						try {
							if (maxAttemtps > counter) {
								Thread.sleep(1500);
								counter ++;
							} else {
								isBlocked = false;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					unBlock();
					fetchRecommendations(listId);
				}
			}).start();

		}
	}
	/** This method will allow you to populate the database with new scan data. You will pass the location name and other necessary parameters here. 
	 * This method is performed in a seperate thread to avoid blocking the main thread.
	 * @param locationId The uniquie location id.
	 * @param locationName  The name of the location.
	 * @param latitude The latitude for the location.
	 * @param longitude The longitude for the location.
	 * @param accuracy The gps accuracy.
	 * @param isReference True if you are the creator of the location.
	 * @param numberOfCommits The number of commits.
	 * @param listId The list-id.
	 */
	public void commitData(String locationId, String locationName, double latitude, double longitude, double accuracy, boolean isReference, int numberOfCommits, String listId){
		// Reset so that an interrupt from an earlier commit does not end this one.
		interrupt 				= false;
		requestType 			= COMMIT;
		this.locationName       = locationName;
		this.isReference        = isReference;
		this.locationId         = locationId;
		multipleScanResults 	= new ArrayList<ArrayList<ArrayList<String[]>>>();
		shouldVerify 			= false;
		GPS_POSITION 			= "["+String.valueOf(latitude)+","+String.valueOf(longitude)+"]";
		GPS_ACCURACY 			= String.valueOf(accuracy);
		this.listId				= new String [] {listId};
		commitDataCounter 		= 0;
		MAX_DATA_COMMIT_SCANS 	= numberOfCommits;

		scanner.start(false);
	}	
	/** Fetch a locations list. Depending on the request, this can take some time.
	 * @param listId The list-id for the locations you are requesting.
	 */
	public void fetchLocationList(final String listId){
		requestType 			= LOCATION_LIST_RESPONSE;

		new Thread(   new Runnable() {
			public void run() {
				// Runs on a background thread because the list request blocks.
				privateLocations  = http.getLocationsList(listId);
				sendLocationFectchingComplete();
			}
		}).start();
	}

	/** Fetch a locations list. Depending on the request, this can take some time. In additions, you can provide a search term to search the returned
	 * list. The locations list will be filtered by the search term.
	 * @param listId The list-id for the locations you are requesting.
	 * @param filterName The search term.
	 */
	public void fetchLocationList(final String listId, final String filterName){
		requestType 			= LOCATION_LIST_RESPONSE;

		new Thread(   new Runnable() {
			public void run() {
				privateLocations  = http.getLocationsList(listId, filterName);
				sendLocationFectchingComplete();
			}
		}).start();
	}

	/**
	 * When the new scanresults have been received, call this method to get the desired list.
	 * @return List of locations.
	 */
	public ArrayList<NornedexLocation> getLocationList(){
		return privateLocations;
	}

	private void sendLocationFectchingComplete(){
		Intent newIntent 	= new Intent();
		// Carries only the type. The list itself is read with getLocationList().
		newIntent.putExtra(POSITIONING_INTENT_TYPE, LOCATION_LIST_RESPONSE);		
		newIntent.setAction(POSITIONING_COMPLETED_INTENT);

		context.sendBroadcast(newIntent);
	}

	/** Call this when you want to remove the broadcast listener.*/
	public void finish(){
		// Guarded because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (isActive){
			context.unregisterReceiver(this);
			scanner.close();
			if (locator != null)locator.stopLocator();
			isActive = false;
		}
	}

	private void setFinalAccuracy(Double accuracy){
		finalAccuracy = accuracy;
	}

	private void registerInternalReceiver(Context context, String action){
		IntentFilter filter = new IntentFilter(action);
		// From API 33, receivers registered at runtime must say whether they are exported.
		// RECEIVER_NOT_EXPORTED keeps these internal actions from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	private void startSecondaryScan(){
		scanner.start(true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only broadcasts whose apiKey extra equals APP_PACKAGE_NAME are handled, so events tagged
		// for another Positioning with a different context class are ignored.
		if (intent.getExtras().getString(API_KEY_STRING) != null  && intent.getExtras().getString(API_KEY_STRING).equals(APP_PACKAGE_NAME)){

			// The results from the HTTP request have been received and can be read.
			if (intent.getAction().equals("com.nornedex.positioning.HTTP_COMPLETE")){

				// Without a results object the score becomes -1.
				if( intent.getIntExtra(POSITIONING_INTENT_TYPE, 0) == NORMAL_VERIFICATION ) {
					try{
						accuracyScore = results.getAccuracy();
					} catch (NullPointerException e){
						accuracyScore = -1d;
					}

				}
				if( intent.getIntExtra(POSITIONING_INTENT_TYPE, 0) == ASSISTED_RECOMMENDATION) {

				}

				if( intent.getIntExtra(POSITIONING_INTENT_TYPE, 0) == COMMIT) {
				}


				Intent newIntent 	= new Intent();
				// The completion carries the request type stored on this object, not the type in
				// the incoming intent. Any error text is copied across.
				newIntent.putExtra(POSITIONING_INTENT_TYPE, requestType);
				newIntent.putExtra(API_KEY_STRING, APP_PACKAGE_NAME);
				if (intent.hasExtra("error")){
					newIntent.putExtra(POSITIONING_ERROR_MESSAGE, intent.getStringExtra("error"));
					newIntent.putExtra(POSITIONING_HAS_ERROR, true);
				}

				newIntent.setAction(POSITIONING_COMPLETED_INTENT);
				context.sendBroadcast(newIntent);

				// Ends the block, so a fetchRecommendations call waiting in its retry thread can
				// go ahead.
				unBlock();
			}

			if (intent.getAction().equals("com.nornedex.positioning.SCANNER")){	

				// Runs off the receiver's thread because the http calls here block until the
				// server answers.
				new Thread (   new Runnable() {
					public void run() {
						Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

						switch(requestType){

						// Normal verification sends the locator's coordinates. Assisted
						// verification sends the GPS_POSITION string given by the caller.
						case NORMAL_VERIFICATION:
							// Set the scan data for secondary scans to read when they are completed.
							setSecondaryScanData(locationId, locationName);
							scanResults = scanner.getResults();
							results = http.verify(scanResults, locationId, locationName, deviceID, apiKey, locator.getLatLong(), String.valueOf(finalAccuracy), shouldVerify, isReference, HTTPComm.REQUEST_TYPE_VERIFICATION, listId[0]); 
							// Start the secondary scanner.
							startSecondaryScan();
							http.positioningRequestFinished();
							break;

						case ASSISTED_VERIFICATION:
							// Set the scan data for secondary scans to read when they are completed.
							setSecondaryScanData(locationId, locationName);
							scanResults = scanner.getResults();
							results = http.verify(scanResults, locationId, locationName, deviceID, apiKey, GPS_POSITION, GPS_ACCURACY, shouldVerify, isReference, HTTPComm.REQUEST_TYPE_VERIFICATION, listId[0]); 
							// Start the secondary scanner.
							startSecondaryScan();
							http.positioningRequestFinished();
							break;

						case ASSISTED_RECOMMENDATION:
							Log.d("WB LIBRARY", "Got assisted recommendation");
							scanResults =  scanner.getResults();
							setRecommendations((ArrayList<Recommendation>)http.getRecommendation(scanResults, apiKey, GPS_POSITION, GPS_ACCURACY, deviceID, HTTPComm.REQUEST_TYPE_RECOMMENDATION, listId));
							http.positioningRequestFinished();
							// Assisted recommendations unblock as soon as the http call returns.
							// Normal recommendations unblock only when HTTP_COMPLETE arrives.
							unBlock();
							break;

						case NORMAL_RECOMMENDATION:
							String coordinateJSON = locator.getLatLong();
							Log.d("WB LIBRARY", "Got normal recommendation");
							scanResults =  scanner.getResults();
							setRecommendations((ArrayList<Recommendation>)http.getRecommendation(scanResults, apiKey, coordinateJSON, String.valueOf(finalAccuracy), deviceID, HTTPComm.REQUEST_TYPE_RECOMMENDATION, listId));
							http.positioningRequestFinished();
							break;

						case COMMIT:
							if (scanner.getResults() != null) multipleScanResults.add(scanner.getResults());

							// The first scan has counter 0, so with numberOfCommits 3 the scans at
							// counter 0 and 1 restart the scanner and the third one sends. A value
							// of 0 or 1 sends after the first scan. An interrupt sends what has
							// been collected so far.
							if ((commitDataCounter < (MAX_DATA_COMMIT_SCANS - 1)) && !interrupt){ // Continue scanning.
								http.positioningRequestFinished();
								scanner.start(false);
								commitDataCounter ++;
								break;
							} else { // The scanning process has reached it's limit. Send the data.

								// What is sent is read here, before a new request can change it.
								final ArrayList<ArrayList<ArrayList<String[]>>> commitScans = multipleScanResults;
								final String commitId = locationId, commitName = locationName, commitGps = GPS_POSITION, commitAccuracy = GPS_ACCURACY, commitList = listId[0];
								for (int i = 0; i < Math.max(MAX_DATA_COMMIT_SCANS, 1); i ++ ){

									if (i <= commitDataCounter){
										// Post the data in a new thread.
										final int position = i;
										new Thread (   new Runnable() {
											public void run() {
												try {
													// Scans that returned null were never added, so the
													// list can be shorter than the counter.
													if (position < commitScans.size()){
														http.sendData(commitScans.get(position), apiKey, commitId, commitName, commitGps, commitAccuracy, deviceID, HTTPComm.REQUEST_TYPE_DATA_COMMIT, commitList);
													} else {
														Log.d("WB Library", "Can't send anymore data");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								}
								// Reset so that the next commit scan counts from zero.
								commitDataCounter = 0;
								http.positioningRequestFinished();
							}

							break;
						}
					}
				}).start();
			}

			/* The secondary scan is located here to ensure that it will only be executed after
			 * the primary scan has finished and the result has been recieved.
			 */
			if (intent.getAction().equals("com.nornedex.positioning.SECONDARY_SCAN")){

				// The results are read on the receiving thread before the send thread starts.
				scanResults = scanner.getResults();
				final ArrayList<ArrayList<String[]>> secondaryScanResults = scanResults;
				final String secondaryId = secondaryLocationId;
				final String secondaryName = secondaryLocationName;
				final String secondaryListId = listId[0];

				new Thread (   new Runnable() {
					public void run() {
						http.sendSecondaryData(secondaryScanResults, apiKey, secondaryId, secondaryName, locator.getLatLong(), String.valueOf(finalAccuracy), deviceID, HTTPComm.REQUEST_TYPE_SECONDARY_DATA_COMMIT, secondaryListId);
					}
				}).start();

				// Cleared once the secondary send has been started.
				secondaryLocationId = null;
				secondaryLocationName = null;
			}
			if (intent.getAction().equals("com.nornedex.positioning.LOCATION_IS_AVAILABLE")){
				Intent newIntent = new Intent();
				newIntent.putExtra(POSITIONING_INTENT_TYPE, GPS_POSITION_RESPONSE);

				// There was an error retrieving GPS coordinates. Pass a new error intent.
				if (intent.hasExtra("error")){
					newIntent.putExtra(POSITIONING_ERROR_MESSAGE, intent.getStringExtra("error"));
					newIntent.putExtra(POSITIONING_HAS_ERROR, true);
				} else {
					newIntent.putExtras(intent.getExtras());
					// A missing extra becomes -1.
					latestKnownCoordinates = new double[] {intent.getDoubleExtra("latitude", -1), intent.getDoubleExtra("longitude", -1)};
					setFinalAccuracy(intent.getDoubleExtra("accuracy", -1));

				}
				newIntent.setAction(POSITIONING_COMPLETED_INTENT);
				context.sendBroadcast(newIntent);
			}
		}
	}

	private void setRecommendations(ArrayList<Recommendation> recommendations){
		this.recommendations = recommendations;
	}

	/**
	 * Get the list of recommendations after they have been returned from the http request.
	 * @return List of recommendations.
	 */
	public ArrayList<Recommendation> getRecommendations(){
		return this.recommendations;
	}

	private void setSecondaryScanData(String locationId, String locationName){
		secondaryLocationId = locationId;
		secondaryLocationName = locationName;
	}

	/**
	 * Check if the Positioning object has been closed.
	 * @return True if not closed.
	 */
	public boolean isActive(){
		return isActive;
	}

	/**
	 * Get the returned results.
	 * @return The Results object response from the http request.
	 */
	public Results getVerificationResults(){
		return results;
	}

	/**
	 * Get the returned list from requestion a list of locations.
	 * @return List of locations.
	 */
	public ArrayList<NornedexLocation> getLocationListResult() {
		return privateLocations;
	}

	public double[] getCoordinates(){
		// Returns a copy, so callers cannot change the stored coordinates. Returns null until
		// coordinates are known.
		return (latestKnownCoordinates != null) ? new double[]{Double.valueOf(latestKnownCoordinates[0]), Double.valueOf(latestKnownCoordinates[1])}: null;
	}

	public double getGPSAccuracy(){
		// -1 means no accuracy is known yet.
		return (finalAccuracy != -1) ? finalAccuracy : -1d;
	}

	private void block(){
		isBlocked = true;
	}

	private void unBlock(){
		isBlocked = false;
	}
}
