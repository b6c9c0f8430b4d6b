package com.brirefen.android.widget.utils;

import android.net.Uri;
import android.os.Environment;

public class Settings {
	
	public static final String LOG_TAG = "echoecho";

	public static final int AUTOECHO_TIMEOUT_MILLIS = 15000;
	
	/**
	 * 15 s. Locations expire after 30 s, so two updates fit in one expiry window.
	 */
	public static final long NORNEDEX_UPDATE_INTERVAL = 1000 * 15;
	public static final long NORNEDEX_LOCATION_EXPIRATION_INTERVAL = 1000 * 30;
	public static final int NORNEDEX_MAX_SCORE = 50;
	
	public static final String ACTION_UPDATE_TITLE = "updateTitle";
	
	public static final long LIVE_REQUEST_TIMEOUT_MILLIS = 1000;	
	
	public static final int INBOX_ANIMATION_DURATION_MILLIS = 200;
	
	public static final int NUMBER_OF_ECHOES_FOR_METRIC_TOOLTIP = 10;
	
	/** Max image width to load */
	public static final int MAX_IMAGE_WIDTH = 48;
	/** Max image height to load */
	public static final int MAX_IMAGE_HEIGHT = 48;
	
	public static final int TRUNCATED_NAME_CHARS_COUNT = 12;
	
	/** Time threshold to update created date on chat screen in ms */
	public final static int DATE_CREATED_REFRESH_TIME = 60 * 1000; // every minute

	/** Maximum accuracy when it is still possible to get name of street in location */
	public static final int MAX_ACCURACY_TO_SHOW_ADDRESS = 1500;
	
	/** ID of the flash notification */
	public static final int FLASH_NOTIFICATION_ID = 1337;

	public static final long LIVE_LOCATION_TIMEOUT_MILLIS = 30 * 1000;
	
	public static final long TOAST_TIMEOUT = 1000;
	
	// width and height of the map image with POI
	public static final int POI_MAP_WIDTH = 105;
	/**
	 * Passed through Utils.pxToDp before the 210x210 static map is cropped to it.
	 */
	public static final int POI_MAP_HEIGHT = 63;

	/**
	 * Names are appended directly, so the trailing slash is required. The leading dot hides the
	 * folder.
	 */
	public static final String ECHO_DIR = Environment.getExternalStorageDirectory() + "/.echoecho/";
	
	/** Current user photo */
	public static Uri MY_PHOTO_URI = Uri.parse(Settings.ECHO_DIR + "my_photo.jpg");
	
}
