/*
 * Supplies a bitmap decoded from an app resource and passes the resource id as text to the
 * superclass as its image key; the options given to getBitmap are not used in the decode.
 */
package com.brirefen.android.widget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmapCallback extends BitmapCallback {

	private int resourceId;
	private Context context;

	public ResourceBitmapCallback(Context context, int resourceId) {
		super(Integer.toString(resourceId));
		this.resourceId = resourceId;
		this.context = context;
	}

	@Override
	public Bitmap getBitmap(BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}

}
