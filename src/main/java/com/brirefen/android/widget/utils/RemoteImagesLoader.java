/*
 * Background task that prefetches each listed image URL into the cache, at the path ImageUtils
 * builds from the URL, so a later RemoteBitmapCallback for the same URL finds the file and skips
 * downloading.
 */
package com.brirefen.android.widget.utils;

import android.os.AsyncTask;

import java.util.List;

public class RemoteImagesLoader extends AsyncTask<Object, Void, Object> {

	private BitmapCallback callback;
	private List<String> imageUrls;

	public RemoteImagesLoader(List<String> imageUrls) {
		this(imageUrls, null);
	}

	public RemoteImagesLoader(List<String> imageUrls, BitmapCallback callback) {
		this.imageUrls = imageUrls;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... mParams) {
		for (String imageUrl : imageUrls) {
			ImageUtils.saveRemoteImageToSD(imageUrl, ImageUtils.getLocalPath(imageUrl));
		}
		return null;
	}

}
