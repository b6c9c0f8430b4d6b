/*
 * Fetches a 210x210 Google static map centred on a PoiEvent's coordinates, crops it, draws a pin
 * at its centre and stores the result as a PNG in the cache directory. loadMapScreenShot reads
 * that file back. Both methods build the same file name from the event's echo id and message id,
 * so loading finds something only after a save succeeded. Failures while saving are printed and
 * not rethrown.
 */
package com.brirefen.android.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.model.PoiEvent;
import com.brirefen.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class MapUtils {

	public static void saveMapScreenshot(PoiEvent poi) {
		if (Utils.canSaveToSd()) {
			File mFile = new File(Settings.ECHO_DIR);
			if (mFile.exists() || mFile.mkdir()) {
				String fileName = getFilename(poi);
				try {
					URL url = new URL("http://maps.google.com/maps/api/staticmap" + "?size=210x210" + "&zoom=16" + "&center=" + poi.getLatitude() + "," + poi.getLongitude() + "&sensor=false");
					URLConnection conn = url.openConnection();
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 128);
					ByteArrayBuffer baf = new ByteArrayBuffer(128);
					int current = 0;
					try {
						// Reads the response one byte at a time into a growable buffer, and closes
						// the stream even if a read throws.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
					} finally {
						bis.close();
					}
					// decodeStream returns null for data that is not an image, and in that case
					// nothing is saved.
					Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baf.toByteArray()));
					if (bitmap != null) {
						int width = (int) Utils.pxToDp(Settings.POI_MAP_WIDTH);
						int height = (int) Utils.pxToDp(Settings.POI_MAP_HEIGHT);
						// The map is cropped around its centre to the sizes converted from the
						// Settings POI map width and height.
						Bitmap bitmapNew = ImageUtils.cropBitmap(bitmap, width, height);
						Bitmap result = Bitmap.createBitmap(bitmapNew.getWidth(), bitmapNew.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(result);

						Bitmap pin = BitmapFactory.decodeResource(EchoApp.getInstance().getResources(), R.drawable.ic_poi_accepted);
						// The pin's bottom centre sits at the centre of the width-by-height area:
						// a 20x30 pin with width 105 and height 63 gets x = 52 - 10 = 42 and y =
						// 31 - 30 = 1.
						int xPos = width / 2 - pin.getWidth() / 2;
						int yPos = height / 2 - pin.getHeight();
						// The map is drawn first so that the pin lands on top of it.
						canvas.drawBitmap(bitmapNew, 0, 0, new Paint());
						canvas.drawBitmap(pin, xPos, yPos, new Paint());
						 FileOutputStream out;
						out = new FileOutputStream(fileName);
						result.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap loadMapScreenShot(PoiEvent poi) {
		Bitmap screenShot = null;
		String fileName = getFilename(poi);
		File mapFile = new File(fileName);
		if (mapFile.exists()) {
			// Returns null when no screenshot was saved for this event.
			screenShot = BitmapFactory.decodeFile(fileName);
		}
		return screenShot;
	}

	private static String getFilename(PoiEvent poi) {
		return Settings.ECHO_DIR + "meeting_map_" + poi.getEchoId() + "_" + poi.getMessageId() + ".png";
	}
	
}
