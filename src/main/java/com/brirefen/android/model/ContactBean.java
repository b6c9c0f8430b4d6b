package com.brirefen.android.model;

/**
 * One phone-book contact, or one of its numbers, as the contacts screens show it.
 */
public class ContactBean {

    private String name;
    private String number;
    private long photoId;
    private long contactId;
    private boolean echoContact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * True when one of the contact's numbers is registered with the service.
     */
    public boolean isEchoContact() {
        return echoContact;
    }

    public void setEchoContact(boolean echoContact) {
        this.echoContact = echoContact;
    }

    /**
     * The number chooser lists beans through this.
     */
    @Override
    public String toString() {
        return number;
    }
}
