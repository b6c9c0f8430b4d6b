/*
 * Downloads remote images into the cache directory from Settings and decodes them into
 * sampled-down bitmaps; it also crops bitmaps and turns them into Base64 JPEG text.
 * loadExternalPhoto builds a cache file path from a phone number and calls saveRemoteImageToSD
 * only when that file is missing. It then decodes the file in two passes, bounds first and pixels
 * second. saveRemoteImageToSD writes only when external storage is mounted, the cache directory
 * exists or can be made, and the target path resolves inside it. getScaledBitmap uses the same
 * two-pass decode for content URIs.
 */
package com.brirefen.android.widget.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import com.brirefen.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileLock;

import org.kobjects.base64.Base64;

public class ImageUtils {

	public static Bitmap loadExternalPhoto(String url, String phoneNumber) {
		int maxImageWidth = (int) Utils.pxToDp(Settings.MAX_IMAGE_WIDTH);
		int maxImageHeight = (int) Utils.pxToDp(Settings.MAX_IMAGE_HEIGHT);
		// web photo cache
		Bitmap bitmap = null;
		// The cache file is named from the shifted phone number, so the same number maps to the
		// same file and a later call reuses the earlier download.
		String path = getPhotoPath(phoneNumber);
		File photoFile = new File(path);

		if (!photoFile.exists()) {
			saveRemoteImageToSD(url, path);
		}
		// when web-photo is here
		if (photoFile.exists()) {
			// find out the photo width
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// returns no pixels, so the real decode happens later with options2.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			final int width = options.outWidth;
			final int height = options.outHeight;

			int widthSampleSize = (int) Math.ceil(width / maxImageWidth);
			int heightSampleSize = (int) Math.ceil(height / maxImageHeight);
			// The sample size is the smaller of the two ratios of image size to the computed
			// maximum; an inSampleSize of n asks BitmapFactory for roughly 1/n of each dimension.
			int sampleSize = Math.min(widthSampleSize, heightSampleSize);

			final BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options2);
		}

		return bitmap;
	}

	/**
	 * Returns false when storage is not mounted, the cache directory cannot be made, the path
	 * resolves outside it, or any step throws; callers then test for the file themselves.
	 */
	public static boolean saveRemoteImageToSD(String urlString, String filePath) {
		boolean ok = false;
		if (isSdPresent()) {
			File mFile = new File(Settings.ECHO_DIR);
			if (mFile.exists() || mFile.mkdir()) {
				InputStream inputStream = null;
				OutputStream out = null;
				RandomAccessFile file = null;
				try {
					// Comparing canonical paths keeps a path containing ".." from writing outside
					// the cache directory.
					if (!isInsideEchoDir(filePath)) {
						return false;
					}
					URL url = new URL(urlString);
					URLConnection connection = url.openConnection();
					connection.setReadTimeout(10000);
					inputStream = connection.getInputStream();
					file = new RandomAccessFile(filePath, "rw");
					// tryLock returns null instead of blocking when the file is already locked,
					// and in that case nothing is written.
					FileLock fl = file.getChannel().tryLock();
					if (fl != null) {
						out = new FileOutputStream(file.getFD());
						int len = 0;
						byte[] buffer = new byte[1024]; // Adjust if you want
						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						while ((len = inputStream.read(buffer, 0, buffer.length)) >= 0) {
							out.write(buffer, 0, len);
						}
						fl.release();
					}
					ok = true;
				} catch (Exception e) {
					// The file is deleted once the output stream was opened, so a partly written
					// image does not pass the exists() checks in callers.
					if (out != null) {
						new File(filePath).delete();
					}
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (out != null) {
							out.close();
						}
						if (file != null) {
							file.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		return ok;
	}

	public static String getPhotoPath(String phoneNumber) {
		// For example, the phone number "12" gives "photo_cd.png", because '1' (49) and '2' (50)
		// each move up by 50.
		return getLocalPath("photo_" + encodePhoneNumber(phoneNumber) + ".png");
	}

	public static String getLocalPath(String fileName) {
		return Settings.ECHO_DIR + fileName;
	}

	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		// centered crop, only where the bitmap exceeds the requested size
		int newWidth = bitmap.getWidth();
		int newHeight = bitmap.getHeight();
		int xPos = 0;
		int yPos = 0;
		// A side is cut only where it exceeds the request, and the cut is centred: cropping
		// 210x210 to 105x63 starts at x = 105 / 2 = 52 and y = 147 / 2 = 73.
		if (bitmap.getWidth() > width) {
			newWidth = width;
			xPos = (bitmap.getWidth() - newWidth) / 2;
		}
		if (bitmap.getHeight() > height) {
			newHeight = height;
			yPos = (bitmap.getHeight() - newHeight) / 2;
		}

		// An identity Matrix makes createBitmap copy the chosen region without scaling.
		Matrix matrix = new Matrix();

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, xPos, yPos, newWidth, newHeight, matrix, true);
		return resizedBitmap;
	}

	/**
	 * A max of 0 or less leaves that axis at sample size 1; otherwise the larger ratio wins. For
	 * example, 400x300 with 96x96 gives ceil(4.17) = 5 and ceil(3.13) = 4, so the sample size is
	 * 5.
	 */
	public static Bitmap getScaledBitmap(ContentResolver contentResolver, Uri uri, int maxX, int maxY) {
		Bitmap original = null;
		try {
			InputStream is = contentResolver.openInputStream(uri);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, new Rect(), options);
			final int width = options.outWidth;
			final int height = options.outHeight;
			int widthSampleSize = 1;
			int heightSampleSize = 1;
			// only scale if requested
			if (maxX > 0)
				widthSampleSize = (int) Math.ceil((float) width / (float) maxX);
			if (maxY > 0)
				heightSampleSize = (int) Math.ceil((float) height / (float) maxY);
			int sampleSize = Math.max(widthSampleSize, heightSampleSize);
			// The bounds pass consumes the stream, so it is closed and reopened before the full
			// decode; any exception prints a stack trace and returns null.
			is.close();
			is = contentResolver.openInputStream(uri);
			final BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = sampleSize;
			original = BitmapFactory.decodeStream(is, new Rect(), options2);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			original = null;
		}
		return original;
	}

	public static String bitmap2Base64(final Context context, Uri photoUri) throws FileNotFoundException, IOException {

		final Bitmap photo = getScaledBitmap(context.getContentResolver(), Uri.parse("file://" + photoUri), 96, 96);
		return bitmap2Base64(photo);
	}

	public static String bitmap2Base64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 100 is written into memory, and those bytes are then Base64-encoded.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();
		return Base64.encode(bitmapdata);
	}

	private static boolean isInsideEchoDir(String filePath) throws IOException {
		// The trailing separator keeps a sibling directory whose name only starts with the cache
		// directory's name from passing the prefix test.
		String base = new File(Settings.ECHO_DIR).getCanonicalPath() + File.separator;
		return new File(filePath).getCanonicalPath().startsWith(base);
	}

	private static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String encodePhoneNumber(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		char[] ar = value.toCharArray();
		for (char c : ar) {
			// Each character is moved up by 50 code units, so equal inputs always give equal file
			// names.
			sb.append((char) (c + 50));
		}
		return sb.toString();
	}
}
