/*
 * Supplies Parcelable's creator for LocalizerState. Each parcel is read by LocalizerState's Parcel
 * constructor, and newArray returns an array of nulls of the requested size.
 */
package com.daltato.service.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates LocalizerState instances and arrays from parcels.
 *
 */
final class LocalizerStateCreator implements Parcelable.Creator<LocalizerState> {
  @Override public LocalizerState createFromParcel(Parcel in) {
    return new LocalizerState(in);
  }

  @Override public LocalizerState[] newArray(int size) {
    return new LocalizerState[size];
  }
}
