/*
 * Wraps the app's default SharedPreferences with static getters and setters for a first-run flag,
 * the last remote sync time, three tooltip-shown flags and a running count of sent and received
 * echoes. Each setter opens a new editor and commits it at once, and each getter supplies its own
 * default when the key was never written.
 */
package com.brirefen.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brirefen.android.EchoApp;

/**
 * Class to store and retrieve preferences
 */
public class EchoPreferencesManager {
	private static final String PROP_REMOTE_SYNC_TIME = "remote_sync_time";
	private static final String PROP_FAVORITE_TOOLTIP_SHOWN = "favoriteTooltipShown";
	private static final String PROP_POI_TOOLTIP_SHOWN = "poiTooltipShown";
	private static final String PROP_METRIC_TOOLTIP_SHOWN = "metricTooltipShown";
	private static final String PROP_NUMBER_OF_SENT_RECEIVED_ECHOES = "numberOfEchoes";

	private static final String PROP_FIRST_RUN = "firstRun";
	
	public static void saveFirstRun(boolean value) {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean(PROP_FIRST_RUN, value);
		edit.commit();
	}
	
	/**
	 * Returns true until saveFirstRun(false) has been stored, so a fresh install counts as a first
	 * run.
	 */
	public static boolean isFirstRun() {
		return getSharedPreferences().getBoolean(PROP_FIRST_RUN, true);
	}

    public static void setRemoteSyncTime(long millis) {
        SharedPreferences.Editor edit = getEditor();
        edit.putLong(PROP_REMOTE_SYNC_TIME, millis);
        edit.commit();
    }

    /**
     * Gives 0 when no sync time has been stored yet.
     */
    public static long getRemoteSyncTime() {
        return getSharedPreferences().getLong(PROP_REMOTE_SYNC_TIME, 0L);
    }
    
    public static void setFavoriteTooltipShown(boolean value) {
    	SharedPreferences.Editor edit = getEditor();
    	edit.putBoolean(PROP_FAVORITE_TOOLTIP_SHOWN, value);
    	edit.commit();
    }

    public static boolean isFavoriteTooltipShown() {
    	return getSharedPreferences().getBoolean(PROP_FAVORITE_TOOLTIP_SHOWN, false);
    }
    
    public static void setPoiTooltipShown(boolean value) {
    	SharedPreferences.Editor edit = getEditor();
    	edit.putBoolean(PROP_POI_TOOLTIP_SHOWN, value);
    	edit.commit();
    }

    public static boolean getPoiTooltipShown() {
    	return getSharedPreferences().getBoolean(PROP_POI_TOOLTIP_SHOWN, false);
    }
    
    public static void setMetricTooltipShown(boolean value) {
    	SharedPreferences.Editor edit = getEditor();
    	edit.putBoolean(PROP_METRIC_TOOLTIP_SHOWN, value);
    	edit.commit();
    }

    public static boolean isMetricTooltipShown() {
    	return getSharedPreferences().getBoolean(PROP_METRIC_TOOLTIP_SHOWN, false);
    }
    
    /**
     * Reads the stored count and writes it back plus one, so a stored 4 becomes 5 and a missing
     * key becomes 1.
     */
    public static void increaseNumberOfSentReceivedEchoes() {
    	SharedPreferences.Editor edit = getEditor();
    	edit.putLong(PROP_NUMBER_OF_SENT_RECEIVED_ECHOES, getNumberOfSentReceivedEchoes() + 1);
    	edit.commit();
    }
    
    public static long getNumberOfSentReceivedEchoes() {
    	return getSharedPreferences().getLong(PROP_NUMBER_OF_SENT_RECEIVED_ECHOES, 0);
    }
	
    /**
     * Looked up afresh on each call from the application context held by EchoApp.
     */
    private static SharedPreferences getSharedPreferences() {
    	return PreferenceManager.getDefaultSharedPreferences(EchoApp.getInstance());
    }
    
    /**
     * Editors come from the same default preferences the getters read, so committed values are
     * visible to them.
     */
    private static SharedPreferences.Editor getEditor() {
    	return PreferenceManager.getDefaultSharedPreferences(EchoApp.getInstance()).edit();
    }
}
