/*
 * Decodes a contact's photo from the contacts provider, treating the stored image URL as the
 * contact's URI.
 */
package com.brirefen.android.widget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ContactBitmapCallback extends BitmapCallback {

    private Context context;

    public ContactBitmapCallback(Context context, String imageUrl) {
        super(imageUrl);
        this.context = context;
    }

    @Override
    public Bitmap getBitmap(BitmapFactory.Options options) {
        Uri photoUri = Uri.parse(getImageUrl());

        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(),
                photoUri);
        Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
        // The stream can be null when the contact has no photo; otherwise it is closed after
        // decoding, and a failure to close is ignored.
        if (photoDataStream != null) {
            try {
                photoDataStream.close();
            } catch (IOException e) {
                // closing failure is ignored
            }
        }
        return photo;
    }
}
