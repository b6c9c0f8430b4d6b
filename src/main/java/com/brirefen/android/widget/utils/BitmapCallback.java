/*
 * Holds an image URL and a getBitmap hook that subclasses override to decode that image; the base
 * version returns null.
 */
package com.brirefen.android.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCallback {

    private String imageUrl;

    public BitmapCallback(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap(BitmapFactory.Options options) {
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
