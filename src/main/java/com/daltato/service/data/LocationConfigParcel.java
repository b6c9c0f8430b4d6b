/*
 * Holds a location id and a display description, and parcels them as two strings. The Parcel
 * constructor reads them in the same order writeToParcel writes them, id then description, so
 * changing one order without the other would swap the fields.
 */
package com.daltato.service.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Separate parcel of the location configuration object to make it small
 * and parcelable, much like the LocalizerState. 
 */
public final class LocationConfigParcel implements Parcelable {
  public String locationId;
  public String description;

  public LocationConfigParcel() {
    // The no-argument constructor uses empty strings rather than null for both fields.
    locationId = "";
    description = "";
  }

  public LocationConfigParcel(String locationConfigId, String description) {
    this.locationId = locationConfigId;
    this.description = description;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(locationId);
    dest.writeString(description);
  }

  public static final Parcelable.Creator<LocationConfigParcel> CREATOR =
      new LocationConfigParcelCreator();

  LocationConfigParcel(Parcel in) {
    locationId = in.readString();
    description = in.readString();
  }
}
