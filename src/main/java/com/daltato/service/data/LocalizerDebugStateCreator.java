/*
 * Acts as LocalizerDebugState.CREATOR. createFromParcel calls the package-private Parcel
 * constructor, and newArray returns an array of nulls of the requested size.
 */
package com.daltato.service.data;

import android.os.Parcel;
import android.os.Parcelable;

// Creates LocalizerDebugState instances and arrays from parcels.
final class LocalizerDebugStateCreator implements Parcelable.Creator<LocalizerDebugState> {
  @Override public LocalizerDebugState createFromParcel(Parcel in) {
    return new LocalizerDebugState(in);
  }

  @Override public LocalizerDebugState[] newArray(int size) {
    return new LocalizerDebugState[size];
  }
}
