/*
 * Pairs one Echo with one Event so both travel in a single Parcel, each written and read as a
 * nested Parcelable.
 */
package com.brirefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EchoEventHolder implements Parcelable {

    public Echo echo;
    public Event event;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Echo goes first and event second, and readFromParcel must read them in this order.
        out.writeParcelable(echo, flags);
        out.writeParcelable(event, flags);
    }

    public static final Parcelable.Creator<EchoEventHolder> CREATOR = new Parcelable.Creator<EchoEventHolder>() {
        public EchoEventHolder createFromParcel(Parcel in) {
            return new EchoEventHolder().readFromParcel(in);
        }

        public EchoEventHolder[] newArray(int size) {
            return new EchoEventHolder[size];
        }
    };

    public EchoEventHolder readFromParcel(Parcel in) {
        echo = in.readParcelable(Echo.class.getClassLoader());
        // The Event class loader lets the Parcel rebuild whichever event subtype was written.
        event = in.readParcelable(Event.class.getClassLoader());
        return this;
    };

}
