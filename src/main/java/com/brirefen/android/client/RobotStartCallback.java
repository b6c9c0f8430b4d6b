/*
 * Reports the device's current position to the "RobotStart" operation, adding latitude, longitude
 * and accuracy as decimal strings after the parameters set by WsCallbackWithPassword.
 */
package com.brirefen.android.client;

import android.location.Location;

import org.ksoap2.serialization.SoapObject;

public class RobotStartCallback extends WsCallbackWithPassword {
	private Location location;

	public RobotStartCallback(Location location) {
		super("RobotStart");
		this.location = location;
	}
	

	@Override
	public void setParameters(SoapObject object) {
		super.setParameters(object);
		object.addProperty("Latitude", Double.toString(location.getLatitude()));
		object.addProperty("Longitude", Double.toString(location.getLongitude()));
		object.addProperty("Accuracy", Double.toString(location.getAccuracy()));
	}
}
