/*
 * Reads the phone's contacts provider through one ContentResolver taken from the application
 * instance. getEchoContacts makes two passes: it first collects one bean per contact in name
 * order, then walks every phone-number row from getAllNumbers and marks the contacts whose
 * normalised number is in the store's registered set. getAllNumbers and getContactNumbersById
 * share getNumbers and differ only in the selection they pass. Each query here treats a null
 * cursor as no rows and closes the cursor once read. Lookups by phone number are passed on to
 * PhoneBookManager.
 */
package com.brirefen.android.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.brirefen.android.EchoApp;
import com.brirefen.android.phonebook.PhoneBookManager;
import com.brirefen.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone's contacts. A query that returns no cursor (no contacts provider) reads as no
 * rows.
 */
public class ContactsModel {

    /**
     * Set once, when the model is created, so EchoApp.getInstance() must already return the
     * application by then.
     */
    private ContentResolver resolver = EchoApp.getInstance().getContentResolver();

    /**
     * The photo stored in the data row with this id, or null.
     */
    public Bitmap getPhotoById(long photoId) {
        // Appending the id to Data.CONTENT_URI addresses a single data row, and only the photo
        // column is projected, so the blob is column 0.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
                new String[]{Photo.PHOTO}, null, null, null);
        byte[] data = null;
        if (cursor != null) {
            // Only the first row is read. An empty cursor or a null blob leaves data null, and
            // null is returned without decoding.
            if (cursor.moveToFirst()) {
                data = cursor.getBlob(0);
            }
            cursor.close();
        }
        // BitmapFactory also returns null when the bytes cannot be decoded as an image.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Name, photo id and contact id of the contact with this number, or null.
     */
    public ContactBean getContactByPhoneNumber(String number) {
        return PhoneBookManager.getContactByPhoneNumber(number, EchoApp.getInstance());
    }

    /**
     * The contact id of a raw contact (or data row) uri, 0 when not found.
     */
    public long getContactIdFromRawContact(Uri uri) {
        // The uri alone selects the row. Rows after the first are ignored, and no row or a null
        // cursor leaves the id at 0.
        Cursor cursor = resolver.query(uri, new String[]{RawContacts.CONTACT_ID}, null, null, null);
        long id = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Every contact, sorted by name, marked when one of its numbers is among the registered
     * numbers of EchoStore.getEchoContacts().
     */
    public List<ContactBean> getEchoContacts() {
        // The LinkedHashMap keeps the name order of the query and still allows lookup by contact
        // id in the second pass. A repeated id would replace the bean but keep its first position.
        LinkedHashMap<Long, ContactBean> contacts = new LinkedHashMap<Long, ContactBean>();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID}, null, null,
                Contacts.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactBean bean = new ContactBean();
                bean.setContactId(cursor.getLong(0));
                bean.setName(cursor.getString(1));
                bean.setPhotoId(cursor.getLong(2));
                contacts.put(bean.getContactId(), bean);
            }
            cursor.close();
        }

        // Copied into a HashSet so that each phone row is checked in constant time. Only
        // phone-book numbers are passed through Utils.getFullMobileNo; the stored numbers are
        // compared as they are.
        Set<String> echoNumbers = new HashSet<String>(EchoApp.getInstance().getEchoStore().getEchoContacts());
        // A number whose contact was not in the first pass gives a null lookup and is skipped.
        // Marks are only ever set, never cleared, so a contact with numbers A and B is marked if
        // either one matches.
        for (ContactBean number : getAllNumbers()) {
            ContactBean contact = contacts.get(number.getContactId());
            if (contact != null && echoNumbers.contains(Utils.getFullMobileNo(number.getNumber()))) {
                contact.setEchoContact(true);
            }
        }
        // A fresh list in name order; later changes to it do not touch the map.
        return new ArrayList<ContactBean>(contacts.values());
    }

    public List<ContactBean> getContactNumbersById(long contactId) {
        // The id goes in as a selection argument instead of being concatenated into the selection.
        return getNumbers(Phone.CONTACT_ID + "=?", new String[]{Long.toString(contactId)});
    }

    /**
     * Every number in the phone book, one bean each.
     */
    public List<ContactBean> getAllNumbers() {
        // A null selection and null arguments apply no filter, so every phone row is returned.
        return getNumbers(null, null);
    }

    /**
     * Column indexes follow the projection order: contact id, name, photo id, number. A contact
     * with three numbers yields three beans that share its id and name. echoContact stays false
     * here, and rows come in provider order because no sort order is given.
     */
    private List<ContactBean> getNumbers(String selection, String[] selectionArgs) {
        List<ContactBean> numbers = new ArrayList<ContactBean>();
        Cursor cursor = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_ID, Phone.NUMBER},
                selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactBean bean = new ContactBean();
                bean.setContactId(cursor.getLong(0));
                bean.setName(cursor.getString(1));
                bean.setPhotoId(cursor.getLong(2));
                bean.setNumber(cursor.getString(3));
                numbers.add(bean);
            }
            cursor.close();
        }
        return numbers;
    }
}
