/*
 * Loads bitmaps by URL through one shared instance, caches them behind soft references and hands
 * each result to every listener waiting on the same URL. A request looks up the URL's
 * BitmapHolder. An empty holder registers the listener and starts a LocalImagesLoader task, a
 * loading holder only registers it, a loaded holder delivers at once and a failed one reports
 * failure at once. When the task ends, onBitmapLoaded updates the holder and then notifies and
 * removes the matching listeners. The cache map and the listener list are plain collections shared
 * by requests and the task's onPostExecute callback.
 */
package com.brirefen.android.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.brirefen.android.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapLoader {

    private static BitmapLoader instance;
    /**
     * One holder per URL, created on first lookup and never removed; a failed status is kept, so a
     * failed URL is not loaded again.
     */
    private HashMap<String, BitmapHolder> cache;
    /**
     * Listeners waiting for a load, matched to results by getUrl and removed once notified.
     */
    private List<BitmapListener> listeners;
    /**
     * Bounds for decoding and cropping every loaded image, both computed from Utils.pxToDp(48.0F).
     */
    private int maxImageWidth;
    private int maxImageHeight;

    static {
        instance = new BitmapLoader();
    }

    private BitmapLoader() {
        cache = new HashMap<String, BitmapHolder>();
        listeners = new ArrayList<BitmapListener>();
        maxImageWidth = (int) Utils.pxToDp(48.0F);
        maxImageHeight = (int) Utils.pxToDp(48.0F);
    }

    public static BitmapLoader getInstance() {
        return instance;
    }

    public void fetchRemoteBitmap(BitmapListener listener, String url) {
        fetchRemoteBitmap(listener, url, 0, 0);
    }

    public void fetchRemoteBitmap(BitmapListener listener, String url, int width, int height) {
        // The URL and size are stored on the listener because later delivery matches on its URL
        // and crops to its size; a size of 0 means no cropping.
        listener.setUrl(url);
        listener.setWidth(width);
        listener.setHeight(height);
        fetchBitmap(new RemoteBitmapCallback(url), listener);
    }

    protected void fetchBitmap(BitmapCallback callback, BitmapListener listener) {
        // With a null URL nothing happens and the listener is never called.
        if (callback.getImageUrl() != null) {
            fetchFullSizeImage(callback, listener);
        }
    }

    public void removeListenersById(int id) {
        List<BitmapListener> listenersToRemove = new ArrayList<BitmapListener>();
        // Matches are collected first and removed afterwards so the list is not changed while it
        // is iterated.
        for (BitmapListener listener : listeners) {
            if (listener.getId() == id) {
                listenersToRemove.add(listener);
            }
        }
        listeners.removeAll(listenersToRemove);
    }

    public void onBitmapLoaded(String url, Bitmap bitmap) {
        BitmapHolder holder = getBitmapHolderFromCache(url);
        List<BitmapListener> listeneresToRemove = new ArrayList<BitmapListener>();
        // A null bitmap means the load failed: the holder is marked failed and matching listeners
        // get onBitmapLoadFailed. Otherwise the bitmap is stored and delivered. In both cases
        // every notified listener is removed.
        if (bitmap == null) {
            holder.setBitmapStatus(BitmapHolder.STATUS_LOAD_FAILED);
            for (BitmapListener listener : listeners) {
                if (Utils.stringsAreEqual(listener.getUrl(), url)) {
                    listener.onBitmapLoadFailed(url);
                    listeneresToRemove.add(listener);
                }
            }
        } else {
            holder.setBitmap(bitmap);
            for (BitmapListener listener : listeners) {
                if (Utils.stringsAreEqual(listener.getUrl(), url)) {

                    deliver(listener, url, bitmap);
                    listeneresToRemove.add(listener);
                }
            }
        }
        this.listeners.removeAll(listeneresToRemove);
        cache.put(url, holder);
    }

    protected void cache(String url, Bitmap bitmap) {
        BitmapHolder bitmapHolder = cache.get(url);
        // setBitmap ignores a null bitmap, so the holder is still stored but keeps its previous
        // state.
        if (bitmapHolder == null) {
            bitmapHolder = new BitmapHolder();
        }

        bitmapHolder.setBitmap(bitmap);
        cache.put(url, bitmapHolder);
    }

    private void fetchFullSizeImage(BitmapCallback callback, BitmapListener listener) {
        listener.setUrl(callback.getImageUrl());
        BitmapHolder holder = getBitmapHolderFromCache(callback.getImageUrl());
        // getBitmapStatus turns a loaded holder whose bitmap was garbage-collected back into
        // empty, so that case starts a new load.
        switch (holder.getBitmapStatus()) {
            case BitmapHolder.STATUS_EMPTY:
                addBitmapListener(listener);
                // Marked as loading before the task starts, so later requests for the same URL
                // wait for this load instead of starting their own.
                holder.setBitmapStatus(BitmapHolder.STATUS_LOADING);
                new LocalImagesLoader(callback, maxImageWidth, maxImageHeight).execute();
                break;
            case BitmapHolder.STATUS_LOADING:
                addBitmapListener(listener);
                break;
            case BitmapHolder.STATUS_LOADED:
                deliver(listener, callback.getImageUrl(), holder.getBitmap());
                break;
            case BitmapHolder.STATUS_LOAD_FAILED:
                listener.onBitmapLoadFailed(callback.getImageUrl());
                break;
        }
    }

    private static void deliver(BitmapListener listener, String url, Bitmap bitmap) {
        // If either size is 0 the bitmap is passed on as loaded; otherwise it is cropped, so a
        // listener asking for 100 by 50 gets ImageUtils.cropBitmap(bitmap, 100, 50).
        if (listener.getWidth() == 0 || listener.getHeight() == 0) {
            listener.onBitmapLoaded(url, bitmap);
        } else {
            listener.onBitmapLoaded(
                    url,
                    ImageUtils.cropBitmap(bitmap,
                            listener.getWidth(),
                            listener.getHeight()));
        }
    }

    private BitmapHolder getBitmapHolderFromCache(String url) {
        BitmapHolder holder = cache.get(url);
        if (holder == null) {
            holder = new BitmapHolder();
            cache.put(url, holder);
        }
        return holder;
    }

    private void addBitmapListener(BitmapListener listener) {
        // Keeps the same listener from being notified twice for one load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Static so it holds no reference to a loader object; it reports back through getInstance.
     */
    private static class LocalImagesLoader extends AsyncTask<Object, Void, Bitmap> {

        private BitmapCallback callback;
        private int maxImageWidth;
        private int maxImageHeight;

        private LocalImagesLoader(BitmapCallback callback, int maxImageWidth, int maxImageHeight) {
            this.callback = callback;
            this.maxImageWidth = maxImageWidth;
            this.maxImageHeight = maxImageHeight;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            // Any error leaves this null, which onBitmapLoaded treats as a failed load; exceptions
            // without a message are not logged.
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first call passes options with inJustDecodeBounds so the callback can fill
                // outWidth and outHeight without decoding pixels; the second decodes with
                // inSampleSize set to the smaller of the width and height ratios.
                options.inJustDecodeBounds = true;
                callback.getBitmap(options);

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                int widthScale = (int) Math.ceil(imageWidth / maxImageWidth);
                int heightScale = (int) Math.ceil(imageHeight / maxImageHeight);
                int scale = Math.min(widthScale, heightScale);

                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inSampleSize = scale;

                Bitmap sampledBitmap = callback.getBitmap(bitmapOptions);
                bitmap = ImageUtils.cropBitmap(sampledBitmap, maxImageWidth, maxImageHeight);

            } catch (OutOfMemoryError e) {
                Log.e("echoecho", e.getMessage());
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("echoecho", e.getMessage());
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so listener callbacks happen there.
            BitmapLoader.getInstance().onBitmapLoaded(callback.getImageUrl(), bitmap);
        }
    }

    private static class BitmapHolder {

        public static final int STATUS_EMPTY = 0;
        public static final int STATUS_LOADING = 1;
        public static final int STATUS_LOADED = 2;
        public static final int STATUS_LOAD_FAILED = 3;

        /**
         * A soft reference lets the garbage collector reclaim the bitmap under memory pressure,
         * after which getBitmapStatus reports the holder as empty.
         */
        private SoftReference<Bitmap> bitmapReference;
        private int bitmapStatus;


        private BitmapHolder() {
            this.bitmapStatus = STATUS_EMPTY;
        }

        public Bitmap getBitmap() {
            return bitmapReference == null ? null : bitmapReference.get();
        }

        public void setBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                this.bitmapReference = new SoftReference<Bitmap>(bitmap);
                bitmapStatus = STATUS_LOADED;
            }
        }

        public int getBitmapStatus() {
            // A loaded bitmap that was garbage-collected has to be fetched again
            if (bitmapStatus == STATUS_LOADED && (bitmapReference == null || bitmapReference.get() == null)) {
                bitmapStatus = STATUS_EMPTY;
            }
            return bitmapStatus;
        }

        public void setBitmapStatus(int bitmapStatus) {
            this.bitmapStatus = bitmapStatus;
        }
    }
}
