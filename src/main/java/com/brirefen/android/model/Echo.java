/*
 * Holds one contact-like record: a name, a number, photo sources and the latest location,
 * point-of-interest and chat events. It travels between components as a Parcelable. loadPhoto
 * finds the photo lazily, trying an external URL first, then a contact photo id, then a default
 * drawable from EchoCache. Only a weak reference to the photo is kept, so getPhoto reloads it
 * after it is collected. equals and hashCode rest on id alone, and setId also pushes the id into
 * each held event.
 */
package com.brirefen.android.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.brirefen.android.EchoApp;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.Utils;
import com.brirefen.android.widget.utils.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Echo implements Parcelable {

    private long id;
    private String fullName;
    private String number;
    private boolean isFavorite;
    private String externalPhotoUrl;
    private long internalPhotoId;
    private int defaultPhotoId;
    private long contactId;
    private boolean isContactDialogShown;
    /**
     * Weak, so the scaled bitmap can be reclaimed under memory pressure. getPhoto rebuilds it when
     * cleared, but returns null if loadPhoto has never set this reference.
     */
    private WeakReference<Bitmap> photoHolder;

    public long getId() {
        return id;
    }

    public void setId(long echoId) {
        this.id = echoId;
        // Keeps each held event's echo id in step with this object. Events set after this call are
        // not updated here.
        for (Event event : getLastEvents()) {
            event.setEchoId(getId());
        }
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        // Stays null when fullName is null. A name of only spaces splits into no parts, so "" is
        // returned. "Ann Lee" gives "Ann".
        String firstName = null;
        if (fullName != null) {
            String[] split = fullName.split(" ");
            if (split.length > 0) {
                firstName = split[0];
            } else {
                firstName = "";
            }
        }
        return firstName;
    }

    public String getTruncatedFirstName() {
        String firstName = getFirstName();
        // Names over 12 characters are cut and marked with a dot, so a 14-letter first name
        // becomes its first 12 letters plus ".".
        if (firstName.length() > 12) {
            firstName = firstName.substring(0, 12) + ".";
        }
        return firstName;
    }

    public String getTruncatedFullName(int truncateLength) {
        return Utils.truncateName(getFullName(), truncateLength);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getExternalPhotoUrl() {
        return externalPhotoUrl;
    }

    public void setExternalPhotoUrl(String externalPhotoUrl) {
        this.externalPhotoUrl = externalPhotoUrl;
    }

    public long getInternalPhotoId() {
        return internalPhotoId;
    }

    public void setInternalPhotoId(long internalPhotoId) {
        this.internalPhotoId = internalPhotoId;
    }

    public int getDefaultPhotoId() {
        return defaultPhotoId;
    }

    public void setDefaultPhotoId(int defaultPhotoId) {
        this.defaultPhotoId = defaultPhotoId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    LocationEvent lastLocationEvent;
    PoiEvent lastPoiEvent;
    ChatEvent lastChatEvent;

    public LocationEvent getLastLocationEvent() {
        return lastLocationEvent;
    }

    public void setLastLocationEvent(LocationEvent lastLocationEvent) {
        this.lastLocationEvent = lastLocationEvent;
    }

    public PoiEvent getLastPoiEvent() {
        return lastPoiEvent;
    }

    public void setLastPoiEvent(PoiEvent lastPoiEvent) {
        this.lastPoiEvent = lastPoiEvent;
    }

    public ChatEvent getLastChatEvent() {
        return lastChatEvent;
    }

    public void setLastChatEvent(ChatEvent lastChatEvent) {
        this.lastChatEvent = lastChatEvent;
    }

    public Bitmap getPhoto() {
        if (photoHolder == null) {
            return null;
        } else {
            if (photoHolder.get() == null) {
                // A cleared reference is rebuilt with forceReload false, so the stored external
                // photo file is not deleted.
                loadPhoto(false);
            }

            return photoHolder.get();
        }
    }

    public boolean isContactDialogShown() {
        return isContactDialogShown;
    }

    public void setContactDialogShown(boolean contactDialogShown) {
        isContactDialogShown = contactDialogShown;
    }

    public void loadPhoto(boolean forceReload) {
        if (externalPhotoUrl != null) {
            if (forceReload) {
                // This is the same path getPhotoLastModified checks, so forceReload starts from no
                // stored file for this number.
                File file = new File(ImageUtils.getPhotoPath(getNumber()));
                file.delete();
            }

            Bitmap bitmap = ImageUtils.loadExternalPhoto(getExternalPhotoUrl(), getNumber());
            if (bitmap != null) {
                photoHolder = new WeakReference<Bitmap>(scalePhoto(bitmap));
                // A real photo replaces the default, so the default id is handed back to EchoCache
                // and set to 0, the value that means no default is assigned.
                EchoCache.getInstance().returnDefaultPhotoId(defaultPhotoId);
                setDefaultPhotoId(0);
                return;
            }
        }

        // 0 means no contact photo. A null bitmap from ContactsModel falls through to the default
        // image.
        if (internalPhotoId != 0) {
            ContactsModel model = new ContactsModel();
            Bitmap bitmap = model.getPhotoById(getInternalPhotoId());
            if (bitmap != null) {
                photoHolder = new WeakReference<Bitmap>(scalePhoto(bitmap));
                EchoCache.getInstance().returnDefaultPhotoId(defaultPhotoId);
                setDefaultPhotoId(0);
                return;
            }
        }

        // A default is picked once and saved against this id, so the record keeps the same image
        // across loads until a real photo is found.
        if (defaultPhotoId == 0) {
            defaultPhotoId = EchoCache.getInstance().getRandomPhotoId();
            EchoApp.getInstance().getEchoStore().saveEchoDefaultPhotoId(getId(), defaultPhotoId);
        }

        // Marked used on every fallback load, including when the id was already assigned.
        EchoCache.getInstance().markPhotoIdUsed(defaultPhotoId);
        Bitmap bitmap = BitmapFactory.decodeResource(EchoApp.getInstance().getResources(), defaultPhotoId);
        photoHolder = new WeakReference<Bitmap>(scalePhoto(bitmap));
    }

    public long getPhotoLastModified() {
        // Returns 0 when no stored photo file exists for this number.
        File file = new File(ImageUtils.getPhotoPath(getNumber()));
        if (!file.exists()) {
            return 0;
        } else {
            return file.lastModified();
        }
    }

    public boolean isPaired() {
        LocationEvent locationEvent = getLastLocationEvent();
        if (locationEvent == null) {
            return false;
        }

        // Only these two message types count as paired. Any other type, or no location event,
        // gives false.
        return (locationEvent.getMessageType().equals("inLocation")
                || locationEvent.getMessageType().equals("outLocation"));
    }

    /**
     * Always in location, poi, chat order, skipping nulls. The list may be empty.
     */
    public List<Event> getLastEvents() {
        List<Event> events = new ArrayList<Event>();
        if (getLastLocationEvent() != null) {
            events.add(getLastLocationEvent());
        }
        if (getLastPoiEvent() != null) {
            events.add(getLastPoiEvent());
        }
        if (getLastChatEvent() != null) {
            events.add(getLastChatEvent());
        }
        return events;
    }

    /**
     * Same order as getLastEvents, keeping only events whose isNew is true.
     */
    public List<Event> getUnreadEvents() {
        List<Event> events = new ArrayList<Event>();
        if (getLastLocationEvent() != null && getLastLocationEvent().isNew()) {
            events.add(getLastLocationEvent());
        }
        if (getLastPoiEvent() != null && getLastPoiEvent().isNew()) {
            events.add(getLastPoiEvent());
        }
        if (getLastChatEvent() != null && getLastChatEvent().isNew()) {
            events.add(getLastChatEvent());
        }
        return events;
    }

    public void saveToDb() {
        EchoApp.getInstance().getEchoStore().saveEcho(this);
    }

    /*
     * Overriden methods
     */

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone, so two records with different names but the same id are
        // equal. hashCode agrees with this.
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            Echo echo = (Echo) o;
            if (id != echo.id) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For id 0x100000005 the high word 1 is XORed into the
        // value, leaving 4 in the low word that the cast keeps.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match readFromParcel exactly. Booleans go as 1 or 0 ints, and
        // a null event is still written through writeParcelable.
        out.writeLong(id);
        out.writeString(fullName);
        out.writeString(number);
        out.writeInt(isFavorite ? 1 : 0);
        out.writeString(externalPhotoUrl);
        out.writeLong(internalPhotoId);
        out.writeInt(defaultPhotoId);
        out.writeLong(contactId);
        out.writeInt(isContactDialogShown ? 1 : 0);
        out.writeParcelable(lastLocationEvent, flags);
        out.writeParcelable(lastPoiEvent, flags);
        out.writeParcelable(lastChatEvent, flags);
    }

    public static final Parcelable.Creator<Echo> CREATOR = new Parcelable.Creator<Echo>() {
        public Echo createFromParcel(Parcel in) {
            return new Echo().readFromParcel(in);
        }

        public Echo[] newArray(int size) {
            return new Echo[size];
        }
    };

    public Echo readFromParcel(Parcel in) {
        // Reads fields in writeToParcel's order. setId runs before the events are read, so its
        // loop only touches events already on this object.
        setId(in.readLong());
        setFullName(in.readString());
        setNumber(in.readString());
        // Any int other than 1 reads as false.
        setFavorite(in.readInt() == 1 ? true : false);
        setExternalPhotoUrl(in.readString());
        setInternalPhotoId(in.readLong());
        setDefaultPhotoId(in.readInt());
        setContactId(in.readLong());
        setContactDialogShown(in.readInt() == 1 ? true : false);
        // Each event is read with its own class's loader so the Parcel can rebuild the concrete
        // event type.
        lastLocationEvent = in.readParcelable(LocationEvent.class.getClassLoader());
        lastPoiEvent = in.readParcelable(PoiEvent.class.getClassLoader());
        lastChatEvent = in.readParcelable(ChatEvent.class.getClassLoader());
        return this;
    };

    /**
     * Fills the given object and returns it. Events are copied through their own copy(), but the
     * photo reference is shared. A null source event leaves the target's existing event as it was.
     */
    public Echo copy(Echo copy) {
        copy.setId(getId());
        copy.setFullName(getFullName());
        copy.setNumber(getNumber());
        copy.setFavorite(isFavorite());
        copy.setExternalPhotoUrl(getExternalPhotoUrl());
        copy.setInternalPhotoId(getInternalPhotoId());
        copy.setDefaultPhotoId(getDefaultPhotoId());
        copy.photoHolder = photoHolder;
        copy.setContactId(getContactId());
        copy.setContactDialogShown(isContactDialogShown());
        if (getLastLocationEvent() != null) {
            copy.setLastLocationEvent(getLastLocationEvent().copy());
        }
        if (getLastPoiEvent() != null) {
            copy.setLastPoiEvent(getLastPoiEvent().copy());
        }
        if (getLastChatEvent() != null) {
            copy.setLastChatEvent(getLastChatEvent().copy());
        }
        return copy;
    }

    /**
     * Starts from a fresh Echo, so every event field the source lacks ends up null.
     */
    public Echo copy() {
        return copy(new Echo());
    }

    private Bitmap scalePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Scales to a square of Utils.pxToDp(48) on each side without filtering. A null input
        // yields null.
        int size = (int) Utils.pxToDp(48);
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }

}
