/*
 * Carries one pose estimate across a binder boundary by serialising it with Thrift into a single
 * byte array. Each constructor stores its own PoseEstimate, the second one built from the given
 * estimate. Unparcelling fills a freshly constructed estimate in place from the bytes.
 */
package com.daltato.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltato.pose.PoseEstimate;
import com.daltato.util.ThriftFiles;

import org.apache.thrift.TException;

/**
 * This copies the pose estimate and shares it across processes.
 *
 */
public final class LocalizerState implements Parcelable {
  public PoseEstimate poseEstimate;

  public LocalizerState() {
    poseEstimate = new PoseEstimate();
  }

  public LocalizerState(PoseEstimate poseEstimate) {
    this.poseEstimate = new PoseEstimate(poseEstimate);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    try {
      // The estimate is written as one length-prefixed byte array, which readFromParcel reads back
      // with createByteArray; both sides must stay matched.
      dest.writeByteArray(ThriftFiles.toBytes(poseEstimate));
    } catch (TException e) {
      // A Thrift encoding failure is rethrown unchecked, because writeToParcel cannot declare a
      // checked exception.
      throw new RuntimeException(e);
    }
  }

  public static final Parcelable.Creator<LocalizerState> CREATOR = new LocalizerStateCreator();

  LocalizerState(Parcel in) {
    this();
    readFromParcel(in);
  }

  private void readFromParcel(Parcel in) {
    try {
      ThriftFiles.fromBytes(in.createByteArray(), poseEstimate);
    } catch (TException e) {
      throw new RuntimeException(e);
    }
  }
}
