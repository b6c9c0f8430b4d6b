/*
 * Decodes image bytes into a bitmap and reads single pixels from it as packed ARGB ints; a
 * successful load must come before getArgb, which reads the bitmap load stored.
 */
package com.daltato.image;

import android.graphics.drawable.BitmapDrawable;

import com.daltato.occupancy.OccupancyImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * @see OccupancyImage
 * <p/>
 * Loads information from a bitmap image.
 */
public class BitmapPixelReader implements OccupancyImage {
	
	private BitmapDrawable bitmap;
	
	@Override
	public void load(byte[] phrData) throws IOException {
		bitmap = (BitmapDrawable) BitmapDrawable.createFromStream(new ByteArrayInputStream(phrData), "");		
		if (bitmap == null || bitmap.getBitmap() == null) {
			throw new IOException("Image data could not be decoded");
		}
	}

	@Override
	public int getArgb(int x, int y) throws IOException {
		// Coordinates must lie inside the decoded bitmap, or Bitmap.getPixel throws.
		return bitmap.getBitmap().getPixel(x, y);
	}
}
