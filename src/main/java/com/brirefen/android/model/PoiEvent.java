/*
 * Models a point-of-interest event on top of the inherited Event fields: a location with
 * coordinates, name and address, a meeting place id, method and type, plus a message and an
 * ignored flag. The constructor fixes the event type to 2, and meetingPlaceType starts as
 * TYPE_SEARCH_RESULT until a setter or a parcel overwrites it. writeToParcel and readFromParcel
 * move the superclass fields first and then this class's fields in one fixed order, and CREATOR
 * rebuilds an instance through readFromParcel. copy builds a new instance field by field, while
 * the screenshot methods hand the event to MapUtils to store or load its map image.
 */
package com.brirefen.android.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.brirefen.android.R;
import com.brirefen.android.widget.utils.MapUtils;

public class PoiEvent extends Event {

    public static final String TYPE_SEARCH_RESULT = "searchResult";
    public static final String TYPE_DROP_PIN = "dropPin";
    public static final String TYPE_OUT_SUGGEST = "outSuggest";
    public static final String TYPE_OUT_ACCEPT = "outAccept";
    public static final String TYPE_IN_SUGGEST = "inSuggest";
    public static final String TYPE_IN_ACCEPT = "inAccept";

    public static final String MP_COFFEE = "Coffee";
    public static final String MP_FOOD = "Food";
    public static final String MP_DRINKS = "Drinks";
    public static final String MP_CUSTOM = "Custom";

    private double latitude;
    private double longitude;

    private String name;
    private String meetingPlaceId;
    private String meetingPlaceMethod;
    /**
     * New instances start with this value, and getIconResource does not match it against any MP_
     * value, so an untouched event maps to the drinks icon.
     */
    private String meetingPlaceType = TYPE_SEARCH_RESULT;
    private String locationAddress;

    private String message;
    private boolean ignored;

    public PoiEvent() {
        setEventType(2);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeetingPlaceId() {
        return meetingPlaceId;
    }

    public void setMeetingPlaceId(String meetingPlaceId) {
        this.meetingPlaceId = meetingPlaceId;
    }

    public String getMeetingPlaceMethod() {
        return meetingPlaceMethod;
    }

    public void setMeetingPlaceMethod(String meetingPlaceMethod) {
        this.meetingPlaceMethod = meetingPlaceMethod;
    }

    public String getMeetingPlaceType() {
        return meetingPlaceType;
    }

    public void setMeetingPlaceType(String meetingPlaceType) {
        this.meetingPlaceType = meetingPlaceType;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    /**
     * True when the inherited message type equals either accept constant, incoming or outgoing;
     * equals is called on getMessageType(), so that value must not be null.
     */
    public boolean isAccepted() {
        return getMessageType().equals(PoiEvent.TYPE_IN_ACCEPT) || getMessageType().equals(PoiEvent.TYPE_OUT_ACCEPT);
    }

    public void saveMapScreenShot() {
        MapUtils.saveMapScreenshot(this);
    }
    
    public Bitmap loadMapScreenShot() {
        return MapUtils.loadMapScreenShot(this);
    }

    /**
     * @return the id of the icon resource
     */
    public int getIconResource() {
        // The nested ternaries test Food, then Coffee, then Custom; every other value, including
        // the default "searchResult" and "Drinks", falls through to ic_drinks. A null type throws
        // NullPointerException because equals is called on it.
        return getMeetingPlaceType().equals(MP_FOOD) ? R.drawable.ic_food : getMeetingPlaceType().equals(MP_COFFEE) ? R.drawable.ic_cup : getMeetingPlaceType().equals(MP_CUSTOM) ? R.drawable.ic_custom_poi : R.drawable.ic_drinks;
    }

    /**
     * The order of writes here must match the reads in readFromParcel exactly, since Parcel values
     * carry no names; a new field has to be added at the same position in both methods.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(name);
        parcel.writeString(meetingPlaceId);
        parcel.writeString(meetingPlaceMethod);
        parcel.writeString(meetingPlaceType);
        parcel.writeString(locationAddress);

        parcel.writeString(message);
        // The flag travels as an int, 1 for true and 0 for false, and readFromParcel decodes it by
        // comparing with 1.
        parcel.writeInt(isIgnored() ? 1 : 0);
    }

    public PoiEvent readFromParcel(Parcel parcel) {
        // Superclass fields are read first, mirroring writeToParcel; returning this lets CREATOR
        // create and fill an instance in one expression.
        super.readFromParcel(parcel);
        setLatitude(parcel.readDouble());
        setLongitude(parcel.readDouble());
        setName(parcel.readString());
        setMeetingPlaceId(parcel.readString());
        setMeetingPlaceMethod(parcel.readString());
        setMeetingPlaceType(parcel.readString());
        setLocationAddress(parcel.readString());

        setMessage(parcel.readString());
        setIgnored(parcel.readInt() == 1 ? true : false);
        return this;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild PoiEvent objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<PoiEvent> CREATOR = new Parcelable.Creator<PoiEvent>() {
        public PoiEvent createFromParcel(Parcel parcel) {
            return new PoiEvent().readFromParcel(parcel);
        }

        public PoiEvent[] newArray(int size) {
            return new PoiEvent[size];
        }
    };

    @Override
    public PoiEvent copy() {
        // super.copy fills a fresh PoiEvent with the Event fields and returns it; the lines below
        // then copy each subclass field, so a new field must be added here as well as to both
        // parcel methods.
        PoiEvent newPoiEvent = super.copy(new PoiEvent());
        newPoiEvent.setLatitude(getLatitude());
        newPoiEvent.setLongitude(getLongitude());
        newPoiEvent.setName(getName());
        newPoiEvent.setMeetingPlaceId(getMeetingPlaceId());
        newPoiEvent.setMeetingPlaceMethod(getMeetingPlaceMethod());
        newPoiEvent.setMeetingPlaceType(getMeetingPlaceType());
        newPoiEvent.setLocationAddress(getLocationAddress());
        newPoiEvent.setMessage(getMessage());
        newPoiEvent.setIgnored(isIgnored());
        return newPoiEvent;
    }
}
