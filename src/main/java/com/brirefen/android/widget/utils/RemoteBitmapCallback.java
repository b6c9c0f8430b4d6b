/*
 * Supplies a bitmap for a remote image URL by downloading it into the cache directory under a name
 * built from the URL itself, then decoding the cached file with the caller's options.
 */
package com.brirefen.android.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class RemoteBitmapCallback extends BitmapCallback {

	public RemoteBitmapCallback(String imageUrl) {
		super(imageUrl);
	}

	@Override
	public Bitmap getBitmap(BitmapFactory.Options options) {
		String imagePath = ImageUtils.getLocalPath(getImageUrl());
		File photoFile = new File(imagePath);
		if (!photoFile.exists()) {
			// web photo cache
			ImageUtils.saveRemoteImageToSD(getImageUrl(), imagePath);
		}

		Bitmap bitmap;
		// Returns null when the download did not create the file.
		if (photoFile.exists()) {
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

}
