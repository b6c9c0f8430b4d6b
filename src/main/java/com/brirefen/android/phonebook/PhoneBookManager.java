/*
 * Looks up a device contact by phone number through the PhoneLookup filter URI and returns the
 * first match's display name, photo id and contact id as a PhoneBookContact, or null when the
 * query yields no cursor or no rows.
 */
package com.brirefen.android.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.brirefen.android.phonebook.model.PhoneBookContact;

public class PhoneBookManager {
   
    public static PhoneBookContact getContactByPhoneNumber(String phoneNumber, Context context) {
        
        // Uri.encode escapes characters such as '+' or '#' so the number stays a single path
        // segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        
        PhoneBookContact ret= null;
       
        
        Cursor phonesCursor = context.getContentResolver().query(uri, null, null, null, null);
        if (phonesCursor == null) {
            return null;
        }
        if (phonesCursor.moveToNext()) {
            ret= new PhoneBookContact();
            ret.setName(phonesCursor.getString(phonesCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
            ret.setPhotoId(phonesCursor.getLong(phonesCursor.getColumnIndex(PhoneLookup.PHOTO_ID)));
            ret.setContactId(phonesCursor.getLong(phonesCursor.getColumnIndex(PhoneLookup._ID)));

        }
        phonesCursor.close();
        
        return ret;
    }
    
    
}
