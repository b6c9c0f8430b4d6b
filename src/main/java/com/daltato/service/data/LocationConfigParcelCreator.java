/*
 * Acts as LocationConfigParcel.CREATOR. createFromParcel calls the package-private Parcel
 * constructor, and newArray returns a null-filled array of the given size.
 */
package com.daltato.service.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates LocationConfigParcel instances and arrays from parcels.
 *
 */
final class LocationConfigParcelCreator implements Parcelable.Creator<LocationConfigParcel> {
  @Override public LocationConfigParcel createFromParcel(Parcel in) {
    return new LocationConfigParcel(in);
  }

  @Override public LocationConfigParcel[] newArray(int size) {
    return new LocationConfigParcel[size];
  }
}
