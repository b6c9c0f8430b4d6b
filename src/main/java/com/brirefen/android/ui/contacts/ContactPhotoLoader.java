package com.brirefen.android.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brirefen.android.model.ContactsModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts contact photos into list rows. A row shows the default photo at once; the contact's photo
 * is read off the UI thread and set only if the row still asks for it, since list rows are
 * recycled while photos load. Loaded photos are kept (soft references) for the next request.
 */
public class ContactPhotoLoader {

    private final int defaultPhotoResId;
    private final ContactsModel model = new ContactsModel();
    private final Map<Long, SoftReference<Bitmap>> cache = new HashMap<Long, SoftReference<Bitmap>>();
    /** The photo id each view shows last. */
    private final Map<ImageView, Long> requests = new WeakHashMap<ImageView, Long>();

    public ContactPhotoLoader(Context context, int defaultPhotoResId) {
        this.defaultPhotoResId = defaultPhotoResId;
    }

    /**
     * A photo id of 0 means the contact has no photo: the default stays.
     */
    public void loadPhoto(ImageView view, long photoId) {
        requests.put(view, photoId);
        SoftReference<Bitmap> cached = cache.get(photoId);
        if (cached != null && cached.get() != null) {
            view.setImageBitmap(cached.get());
            return;
        }
        view.setImageResource(defaultPhotoResId);
        if (photoId != 0) {
            new PhotoTask(view, photoId).execute();
        }
    }

    private class PhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final long photoId;

        private PhotoTask(ImageView view, long photoId) {
            this.view = view;
            this.photoId = photoId;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return model.getPhotoById(photoId);
        }

        @Override
        protected void onPostExecute(Bitmap photo) {
            if (photo == null) {
                return;
            }
            cache.put(photoId, new SoftReference<Bitmap>(photo));
            Long wanted = requests.get(view);
            if (wanted != null && wanted == photoId) {
                view.setImageBitmap(photo);
            }
        }
    }
}
