package com.daltato.indoorlocation;

/**
 * Used for receiving indoor locations and status changes from the {@link IndoorLocationManager}.
 */
public interface IndoorLocationListener {
	/** Called when the indoor location has changed. */
	void onIndoorLocationChanged(IndoorLocation location);

	/** Called when the status of the indoor localization has changed. */
	void onStatusChanged(IndoorLocationManager.IndoorLocationStatus status);
}
