package com.daltato.indoorlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltato.pose.PoseEstimate;
import com.daltato.util.ThriftFiles;

import org.apache.thrift.TException;

/**
 * <p>
 * An indoor location object includes the following fields:
 * 
 * <ul>
 * <li>latitude
 * <li>longitude
 * <li>locationId
 * <li>locationDescription
 * <li>relativeX
 * <li>relativeY
 * <li>onFloorConfidence
 * <li>accuracy
 * </ul>
 * 
 * <p>
 * Locations with the same locationId share a relative coordinate system (relativeX, relativeY).
 * 
 * <p>
 * This class is not thread safe.
 */
public final class IndoorLocation implements Parcelable {

	/** Underlying thrift object */
	private PoseEstimate poseEstimate = new PoseEstimate();
	/**
	 * Kept outside the thrift object, so set() leaves it unchanged and it is never written to a
	 * parcel; an unparcelled instance has a null description.
	 */
	private String locationDescription;

	/**
	 * Instantiates a new indoor location.
	 */
	public IndoorLocation() {
	}

	/**
	 * Return the accuracy of this location fix.
	 */
	public double getAccuracy() {
		return poseEstimate.accuracyRadius;
	}

	/**
	 * Returns the locationId for this location
	 */
	public String getLocationId() {
		return poseEstimate.floorId;
	}

	/**
	 * Returns the floor description for this location
	 */
	public String getLocationDescription() {
		return locationDescription;
	}

	/**
	 * Returns the latitude.
	 */
	public double getLatitude() {
		return poseEstimate.latLonPosition.lat;
	}

	/**
	 * Returns the longitude.
	 */
	public double getLongitude() {
		return poseEstimate.latLonPosition.lon;
	}

	/**
	 * Returns the confidence that the user is on this floor.
	 */
	public double getOnFloorConfidence() {
		return poseEstimate.onFloorProbability;
	}

	/**
	 * Returns the X position of the user relative to the given locationId.
	 */
	public double getRelativeX() {
		return poseEstimate.userPosition.x;
	}

	/**
	 * Returns the Y position of the user relative to the given locationId.
	 */
	public double getRelativeY() {
		return poseEstimate.userPosition.y;
	}

	/**
	 * Sets the accuracy of this location fix.
	 */
	public void setAccuracy(double accuracy) {
		poseEstimate.accuracyRadius = accuracy;
	}

	/**
	 * Specify the location identifier.
	 */
	public void setLocationId(String locationId) {
		poseEstimate.floorId = locationId;
	}

	/**
	 * Specify the location description.
	 */
	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	/**
	 * Sets the latitude.
	 */
	public void setLatitude(double lat) {
		poseEstimate.latLonPosition.lat = lat;
	}

	/**
	 * Sets the longitude.
	 */
	public void setLongitude(double lon) {
		poseEstimate.latLonPosition.lon = lon;
	}

	/**
	 * Sets the confidence that the user is on this floor.
	 */
	public void setOnFloorConfidence(double confidence) {
		poseEstimate.onFloorProbability = confidence;
	}

	/**
	 * Sets the X position relative to the given locationId.
	 */
	public void setRelativeX(double relX) {
		poseEstimate.userPosition.x = relX;
	}

	/**
	 * Sets the Y position relative to the given locationId.
	 */
	public void setRelativeY(double relY) {
		poseEstimate.userPosition.y = relY;
	}

	/**
	 * Sets the indoorLocation from a copy of the given pose estimate.
	 */
	void set(PoseEstimate pose) {
		// Deep copy, so later changes to the caller's pose do not reach this location; the whole
		// estimate is replaced, including any values set earlier through the setters.
		poseEstimate = pose.deepCopy();
	}

	/**
	 * Returns a string containing the information in IndoorLocation.
	 */
	@Override
	public String toString() {
		return "IndoorLocation[" + "locationId=" + getLocationId() + "latitude=" + getLatitude()
				+ "longitude=" + getLongitude() + "relativeX=" + getRelativeX() + "relativeY="
				+ getRelativeY() + "accuracy=" + getAccuracy() + "]";
	}

	/**
	 * Android requires this static field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<IndoorLocation> CREATOR =
			new Parcelable.Creator<IndoorLocation>() {
		public IndoorLocation createFromParcel(Parcel in) {
			return new IndoorLocation(in);
		}

		public IndoorLocation[] newArray(int size) {
			return new IndoorLocation[size];
		}
	};

	public int describeContents() {
		// Only a byte array is written, with no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		try {
			// The whole pose estimate travels as one thrift-encoded byte array; readFromParcel
			// must read exactly this one array back with createByteArray.
			dest.writeByteArray(ThriftFiles.toBytes(poseEstimate));
		} catch (TException e) {
			// writeToParcel cannot declare checked exceptions, so encoding failures surface
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	private IndoorLocation(Parcel in) {
		this();
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		try {
			// Decodes into the estimate created by the field initializer, overwriting its fields.
			ThriftFiles.fromBytes(in.createByteArray(), poseEstimate);
		} catch (TException e) {
			// A malformed array fails the unparcel outright, so no partly decoded location is
			// returned.
			throw new RuntimeException(e);
		}
	}
}
