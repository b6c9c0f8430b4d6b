package com.brirefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message sent as an event: the base event fields plus the message text.
 */
public class ChatEvent extends Event {

    private String message;

    public ChatEvent() {
        setEventType(CHAT_EVENT);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Base fields come first, then the message; readFromParcel reads them in the same order.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(message);
    }

    public ChatEvent readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        setMessage(parcel.readString());
        return this;
    }

    public static final Parcelable.Creator<ChatEvent> CREATOR = new Parcelable.Creator<ChatEvent>() {
        public ChatEvent createFromParcel(Parcel parcel) {
            return new ChatEvent().readFromParcel(parcel);
        }

        public ChatEvent[] newArray(int size) {
            return new ChatEvent[size];
        }
    };

    @Override
    public ChatEvent copy() {
        ChatEvent newChatEvent = super.copy(new ChatEvent());
        newChatEvent.setMessage(getMessage());
        return newChatEvent;
    }
}
