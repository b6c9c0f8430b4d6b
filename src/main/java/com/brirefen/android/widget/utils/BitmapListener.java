package com.brirefen.android.widget.utils;

import android.graphics.Bitmap;

/**
 * Waits on one URL in BitmapLoader. The loader sets the URL and the size to crop to (0 = no
 * crop); the id groups listeners, so one screen can drop all of its own with removeListenersById.
 */
public abstract class BitmapListener {

    private final int id;
    private String url;
    private int width;
    private int height;

    public BitmapListener(int id) {
        this.id = id;
    }

    public abstract void onBitmapLoaded(String url, Bitmap bitmap);

    public abstract void onBitmapLoadFailed(String url);

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
