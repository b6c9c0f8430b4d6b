/*
 * Models a location exchange or live-location session within an echo, carrying a visible and a
 * hidden EchoLocation plus live-session timing. The message type decides the live flag, and
 * setMessageType recomputes it whenever the type changes, including when Event.readFromParcel
 * restores the type. Parcelling adds the session start time and timeout after the base fields.
 * copy clones into a new or given event, and createOutgoingEvent reuses an echo's last location
 * event so it is updated in place.
 */
package com.brirefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationEvent extends Event {

    public static final String TYPE_IN_REQUEST_LOCATION = "inRequestLocation"; 
    public static final String TYPE_OUT_REQUEST_LOCATION = "outRequestLocation";
    public static final String TYPE_IN_LOCATION = "inLocation";
    public static final String TYPE_OUT_LOCATION = "outLocation";

    public static final String TYPE_IN_STOPPED_LIVE = "inStoppedLive";
    public static final String TYPE_OUT_STOPPED_LIVE = "outStoppedLive";
    
    public static final String TYPE_IN_REQUEST_LIVE = "inRequestLive";
    public static final String TYPE_OUT_REQUEST_LIVE = "outRequestLive";
    public static final String TYPE_IN_CONFIRM_LIVE = "inConfirmLive";
    public static final String TYPE_OUT_CONFIRM_LIVE = "outConfirmLive";

    private boolean isLive;
    private long liveSessionStartTime;
    private int liveSessionTimeoutMins;
    private long liveViewId;
    private String previousMessageType;

    private EchoLocation hiddenLocation;
    private EchoLocation visibleLocation;

    public LocationEvent() {
        super();
        this.setEventType(LOCATION_EVENT);
    }

    /**
     * Created lazily, so callers never receive null; later calls return the same object.
     */
    public EchoLocation getVisibleLocation() {
        if (visibleLocation == null) {
            visibleLocation = new EchoLocation();
        }
        return visibleLocation;
    }

    public void setVisibleLocation(EchoLocation visibleLocation) {
        this.visibleLocation = visibleLocation;
    }

    public EchoLocation getHiddenLocation() {
        if (hiddenLocation == null) {
            hiddenLocation = new EchoLocation();
        }
        return hiddenLocation;
    }

    public void setHiddenLocation(EchoLocation hiddenLocation) {
        this.hiddenLocation = hiddenLocation;
    }

    public long getLiveSessionStartTime() {
        return liveSessionStartTime;
    }

    public void setLiveSessionStartTime(long liveSessionStartTime) {
        this.liveSessionStartTime = liveSessionStartTime;
    }

    public int getLiveSessionTimeoutMins() {
        return liveSessionTimeoutMins;
    }

    public void setLiveSessionTimeoutMins(int liveSessionTimeoutMins) {
        this.liveSessionTimeoutMins = liveSessionTimeoutMins;
    }

    /**
     * Once the visible location holds data, its time stands in for the event date; getEventDate
     * still gives the stored creation time.
     */
    @Override
    public long getDateCreated() {
        if (!getVisibleLocation().isEmpty()) {
            return getVisibleLocation().getTime();
        }
        return super.getDateCreated();
    }

    public long getEventDate() {
        return super.getDateCreated();
    }

    public long getLiveRemainingTimeMillis() {
        // Minutes are multiplied as long, e.g. 120 min gives 7,200,000 ms. The result turns
        // negative once the session has run out.
        long l =  getLiveSessionStartTime() + getLiveSessionTimeoutMins() * 60 * 1000L - System.currentTimeMillis();
        return l;
    }

    public long getLiveViewId() {
        return liveViewId;
    }

    public void setLiveViewId(long liveViewId) {
        this.liveViewId = liveViewId;
    }

    public String getPreviousMessageType() {
        return previousMessageType;
    }

    public void setPreviousMessageType(String previousMessageType) {
        this.previousMessageType = previousMessageType;
    }

    /**
     * Measured from the stored dateCreated field, not the overridden getter; more than 30,000 ms,
     * thirty seconds, counts as expired.
     */
    public boolean isLiveLocationExpired() {
        long d = System.currentTimeMillis() - dateCreated;
        return d > 30*1000;
    }

    public boolean isLive() {
        return isLive;
    }
    
    /**
     * True only for a live event whose timeout exceeds 120 minutes; a timeout of exactly 120
     * returns false.
     */
    public boolean isLiveUntilMeet() {
        return isLive() && liveSessionTimeoutMins > 120;
    }

    /**
     * Only the two confirm types count as active, so request and stopped live events are live but
     * not active.
     */
    public boolean isActiveLive() {
        return getMessageType() != null && (getMessageType().equals(TYPE_OUT_CONFIRM_LIVE) || getMessageType().equals(TYPE_IN_CONFIRM_LIVE));
    }

    /**
     * isLive covers the request, confirm and stopped live types in both directions; any other
     * type, such as inLocation, clears it.
     */
    public void setMessageType(String messageType) {
        super.setMessageType(messageType);
        isLive = messageType.equals(TYPE_OUT_REQUEST_LIVE) || messageType.equals(TYPE_IN_REQUEST_LIVE) || messageType.equals(TYPE_OUT_CONFIRM_LIVE) || messageType.equals(TYPE_IN_CONFIRM_LIVE) || messageType.equals(TYPE_IN_STOPPED_LIVE) || messageType.equals(TYPE_OUT_STOPPED_LIVE); 
    }

    /**
     * Methods that are used when Parcelable object must be serialized or deserialized
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Appends the two session fields after the base fields; readFromParcel reads them back in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeLong(liveSessionStartTime);
        dest.writeInt(liveSessionTimeoutMins);
    }
    
    @Override
    public LocationEvent readFromParcel(Parcel in) {
        super.readFromParcel(in);
        setLiveSessionStartTime(in.readLong());
        setLiveSessionTimeoutMins(in.readInt());

        return this;
    }
    
    public static final Parcelable.Creator<LocationEvent> CREATOR = new Parcelable.Creator<LocationEvent>() {
        
        // The new event's constructor sets LOCATION_EVENT, which the parcel does not carry.
        public LocationEvent createFromParcel(Parcel in) {
        LocationEvent event = new LocationEvent();
        event.readFromParcel(in);
            return event;
        }

        public LocationEvent[] newArray(int size) {
            return new LocationEvent[size];
        }
    };

    /**
     * Passing null makes copy(LocationEvent) allocate the destination.
     */
    public LocationEvent copy() {
        return copy((LocationEvent)null);
    }
    
    /**
     * Location objects are handed over by reference, so dest shares them with this event. An empty
     * visible location is not passed on, leaving whatever dest already holds. Reading the hidden
     * location creates one on this event if none existed.
     */
    public LocationEvent copy(LocationEvent dest) {
        if (dest == null) {
            dest = super.copy(new LocationEvent());
        } else {
            // fill base class fields
            super.copy(dest);
        }
        
        if (!getVisibleLocation().isEmpty()) {
            dest.setVisibleLocation(getVisibleLocation());
        }
        dest.setHiddenLocation(getHiddenLocation());
        dest.setLiveSessionStartTime(getLiveSessionStartTime());
        dest.setLiveSessionTimeoutMins(getLiveSessionTimeoutMins());
        dest.setLiveViewId(getLiveViewId());
        dest.setPreviousMessageType(getPreviousMessageType());
        return dest;
    }
    
    /**
     * Reuses the echo's last location event when there is one, recording its old type in
     * previousMessageType before switching. Otherwise it creates a new event for the echo and
     * registers it as the last one. Either way the caller gets the object the echo holds.
     */
    public static LocationEvent createOutgoingEvent(Echo echo, String messageType) {
        LocationEvent event = echo.getLastLocationEvent();
        if (event == null) {
            event = new LocationEvent();
            event.setEchoId(echo.getId());
            event.setMessageType(messageType);
            echo.setLastLocationEvent(event);
        } else {
            event.setPreviousMessageType(event.getMessageType());
            event.setMessageType(messageType);
        }
        return event;
    }
    
}
