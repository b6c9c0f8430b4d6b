/*
 * Construction, writing to a parcel and reading from one each throw UnsupportedOperationException;
 * only describeContents returns. Unparcelling through CREATOR goes through the Parcel constructor,
 * which calls this() first, so it fails before reading anything.
 */
package com.daltato.service.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocalizerDebugState implements Parcelable {
  public LocalizerDebugState() {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    throw new UnsupportedOperationException("not implemented");
  }

  public void readFromParcel(Parcel dest) {
    throw new UnsupportedOperationException("not implemented");
  }

  public static final Parcelable.Creator<LocalizerDebugState> CREATOR =
      new LocalizerDebugStateCreator();

  LocalizerDebugState(Parcel in) {
    this();
    readFromParcel(in);
  }
}
