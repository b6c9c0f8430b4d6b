/*
 * Tracks the device's coarse location through Android's LocationManager and reports it by
 * broadcast. The constructor takes the last known fix from the best enabled coarse provider and
 * requests updates at two-minute, 100-metre spacing. The single listener stores each fix in
 * currentLocation and broadcasts latitude, longitude and accuracy on the LOCATION_IS_AVAILABLE
 * action. Setup failures and provider status changes go out on the same action, with error and
 * errorCode extras instead. The getters read the stored fix and fall back to empty or default
 * values when there is none, and stopLocator removes the listener and drops the manager.
 */
package com.nornedex.positioning;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

class Locator {
	static final boolean DEBUG_MODE = false;  	
	
	/**
	 * Any exception during setup is caught and broadcast with errorCode 1, so construction does
	 * not throw. The second argument is sent as apiKey in every broadcast.
	 */
	public Locator(Context context, String APP_PACKAGE_NAME){
		
		this.context = context;
		this.apiKey = APP_PACKAGE_NAME;
		try{
		registerLocationListeners();
		}catch (Exception e) {
			sendLocationDataIntent("Location Error: Failed to create locator, check if positioning services are available!", 1);
		}
		
	}
	
	/**
	 * Does nothing after stopLocator, or when no coarse provider is enabled. Requesting again with
	 * the same listener replaces that listener's earlier request.
	 */
	public void refreshLocation(){
		if(locationManager!=null){
			Criteria coarse = new Criteria();
			coarse.setAccuracy(Criteria.ACCURACY_COARSE);
			String provider = locationManager.getBestProvider(coarse,true);
			if(provider!=null){
				if(listenerCoarse == null){
					createLocationListeners();
				}
				// Asks for updates at least one minute (60000 ms) and 100 metres apart.
				locationManager.requestLocationUpdates(provider, 60000, 100f, listenerCoarse);
			}
		}
	}
	
	public static final String LOCATION_IS_AVAILABLE = "com.nornedex.positioning.LOCATION_IS_AVAILABLE";
	private LocationManager locationManager;
	private Location currentLocation;
	private LocationListener listenerCoarse;
	private Context context;
	private String apiKey;
	/**
	 * Cleared by TEMPORARILY_UNAVAILABLE and set again by AVAILABLE. Only the two array getters
	 * check it, so getLatLong and getAccuracy still report the last fix while it is false.
	 */
	private boolean locationAvailable = true;


	
	public String getLatLong(){
	  try	{
		// With no fix yet, currentLocation is null; the exception is caught and "[]" is returned,
		// a JSON array like a fix's "[60.1,24.9]", which every caller parses or sends.
		String latitude = String.valueOf(currentLocation.getLatitude());
		String longitude = String.valueOf(currentLocation.getLongitude());
		String lalo = "["+ latitude + "," + longitude + "]";
		// Only return the value if it parses as a JSON array
		try {
			new JSONArray(lalo);
			return lalo;
		} catch (JSONException e) {
		}
	  }catch (Exception e) {
		return "[]";
	}		
		// Reached only when the built string fails to parse as a JSON array.
		return "[]";
	}
	
	public String[] getLatLongArrayString(){
		if(locationAvailable&&currentLocation!=null){
		String latitude = String.valueOf(currentLocation.getLatitude());
		String longitude = String.valueOf(currentLocation.getLongitude());
		return new String[]{latitude,longitude};
		} else {
			// Returns an empty array rather than null, so callers must check its length before
			// indexing.
			return new String[]{};
		}
	}
	public double[] getLatLongArrayDouble(){
		if(locationAvailable&&currentLocation!=null){
			double lat = currentLocation.getLatitude();
			double lon = currentLocation.getLongitude();
			return new double[]{ lat, lon};
		} else {
			// A real fix at 0,0 looks the same as this fallback.
			return new double[]{0.0,0.0};
		}
	}

	public Double getAccuracy() {
		if(currentLocation != null){
			return (double) currentLocation.getAccuracy();
		} else {
			// -1 means there is no fix. Location.getAccuracy returns 0.0 for a fix without
			// accuracy, so 0 does not mean exact.
			return -1d;
		}
	}
	
	
	public void stopLocator(){
		if(listenerCoarse!=null && locationManager!=null) locationManager.removeUpdates(listenerCoarse);
		// Nothing recreates the manager, so after this call refreshLocation is a no-op and a new
		// instance is needed.
		locationManager = null;
	}
	
	private void registerLocationListeners(){ 
		
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		

			try {
				// Errorcode 2 is broadcast but setup continues; a SecurityException from this
				// check is ignored.
				if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					sendLocationDataIntent("Location Error: Locator network provider not enabled, the library can not function without this!", 2);
				}
			} catch (SecurityException e) {
			}

		
		Criteria coarse = new Criteria();
		coarse.setAccuracy(Criteria.ACCURACY_COARSE);
		// Seeds the getters before the first update. This may be null when the provider has no
		// cached fix.
		this.currentLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(coarse, true));
		if(listenerCoarse == null){
			createLocationListeners();
		}
		locationManager.requestLocationUpdates(locationManager.getBestProvider(coarse,true), 120000, 100f, listenerCoarse);
		
	}
	private void createLocationListeners() {

		
		listenerCoarse = new LocationListener()
		{
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				
				// OUT_OF_SERVICE reports an error but leaves locationAvailable unchanged.
				// TEMPORARILY_UNAVAILABLE reports an error and clears it, and AVAILABLE sets it
				// silently.
				switch(status){
				case LocationProvider.OUT_OF_SERVICE:
					sendLocationDataIntent("Location error! Out of service", 0);
					return;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					sendLocationDataIntent("Location error! Temporarily unavailable", 0);
					locationAvailable = false;
					return;
				case LocationProvider.AVAILABLE:
					locationAvailable = true;
					return;
				default:
					return;
				}
				
			}
			public void onProviderEnabled(String provider) { }
			public void onProviderDisabled(String provider) { }
			public void onLocationChanged(Location location) {
				currentLocation = location;
				
				if(location.hasAccuracy()){
					location.getAccuracy();
				}
				// A fix without accuracy is broadcast with accuracy 0.0.
				sendLocationDataIntent(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}
		};
	}
	private void sendLocationDataIntent(double lat, double lng, double accuracy){
		
		Intent intent = new Intent();
		intent.putExtra("latitude", lat);
		intent.putExtra("longitude", lng);
		intent.putExtra("accuracy", accuracy);
		intent.putExtra("apiKey", apiKey);
		intent.setAction(LOCATION_IS_AVAILABLE);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		
	}
	
	/**
	 * Error codes sent here are 0 for provider status, 1 for constructor failure and 2 for a
	 * disabled network provider.
	 */
	private void sendLocationDataIntent(String error,int errorCode){
		
		Intent intent = new Intent();
		intent.putExtra("error", error);
		intent.putExtra("errorCode", errorCode);
		intent.putExtra("apiKey", apiKey);

		intent.setAction(LOCATION_IS_AVAILABLE);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		
	}
	
	
}
