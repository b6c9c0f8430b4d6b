/*
 * Holds the fields common to echo events (ids, message type, creation time, read flag and network
 * status) and defines how they are parcelled and copied. A subclass such as LocationEvent sets
 * eventType in its constructor, calls super.writeToParcel and super.readFromParcel before handling
 * its own fields, and uses the protected copy(dest) to fill the base part of a clone.
 */
package com.brirefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public abstract class Event implements Parcelable{
    /**
     * Values for eventType; a subclass picks one in its constructor, as LocationEvent does with
     * LOCATION_EVENT.
     */
    public static final int LOCATION_EVENT = 1;
    public static final int POI_EVENT = 2;
    public static final int CHAT_EVENT = 3;

    protected long id;
    protected long echoId;
    protected int eventType;

    protected String messageType;
    protected long messageId;
    protected long messageParentId;
    protected long dateCreated;
    protected boolean isNew = false;
    /**
     * New events start unread and with network status "local".
     */
    protected String networkStatus = "local";
    
    
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEchoId() {
        return echoId;
    }

    public void setEchoId(long echoId) {
        this.echoId = echoId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageParentId() {
        return messageParentId;
    }

    public void setMessageParentId(long messageParentId) {
        this.messageParentId = messageParentId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
    
    public void setMessageTypeFromServer(String messageType) {
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Stamps the creation time with the current clock; loaders and parcel reads overwrite it
     * afterwards through setDateCreated.
     */
    public Event(){
        dateCreated = (new Date()).getTime();
    }
    
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
    
    public String getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(String networkStatus) {
        this.networkStatus = networkStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Field order here must match readFromParcel exactly. eventType is not written, so the
     * receiving object's constructor must supply it. isNew travels as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(echoId);
        dest.writeLong(messageId);
        dest.writeLong(messageParentId);
        dest.writeString(messageType);
        dest.writeLong(dateCreated);
        dest.writeInt(this.isNew()?1:0);
        dest.writeString(networkStatus);
    }
    
    /**
     * Reads the eight values back in the written order into this instance and returns it, which
     * lets a subclass call it first and then read its own trailing fields.
     */
    public Event readFromParcel(Parcel in) {
        setId(in.readLong());
        setEchoId(in.readLong());
        setMessageId(in.readLong());
        setMessageParentId(in.readLong());
        setMessageType(in.readString());
        setDateCreated(in.readLong());
        setNew(in.readInt()==1?true:false);
        setNetworkStatus(in.readString());
        
        return this;
    }
    

    public <T extends Event> T copy() {
        return null;
    }

    /**
     * Copies every base field into dest and returns it. dateCreated comes from the field, not
     * through getDateCreated, so a subclass that derives its date elsewhere does not overwrite the
     * stored value.
     */
    protected <T extends Event> T copy(T dest) {
        dest.setId(getId());
        dest.setEchoId(echoId);
        dest.setEventType(eventType);
        dest.setMessageId(messageId);
        dest.setMessageParentId(messageParentId);
        dest.setMessageType(messageType);
        dest.setDateCreated(dateCreated);
        dest.setNew(isNew);
        dest.setNetworkStatus(networkStatus);
        return dest;
    }
}
