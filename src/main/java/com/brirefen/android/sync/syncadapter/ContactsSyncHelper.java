/*
 * A lazy singleton that limits remote contact checks to one per SYNC_TIMEOUT. The in-progress
 * status lives only in memory, while the time of the last success is loaded from and saved to
 * preferences. Callers must report each request's outcome through onRemoteSyncFinished or
 * onRemoteSyncError.
 */
package com.brirefen.android.sync.syncadapter;

import com.brirefen.android.client.CheckContactsCallback;
import com.brirefen.android.client.ServiceHelper;
import com.brirefen.android.utils.EchoPreferencesManager;

import java.util.Date;

public class ContactsSyncHelper {
	private static final int NONE = 0;
	private static final int SYNCING = 10;
	/**
	 * 7*24*3600*1000 is computed in int arithmetic as 604,800,000, which fits below
	 * Integer.MAX_VALUE.
	 */
	private static final long SYNC_TIMEOUT = 7*24*3600*1000;
	
	private static ContactsSyncHelper instance;
	private long remoteSyncTime;
	private int remoteSyncStatus;
	
	public static ContactsSyncHelper getInstance() {
		if (instance == null) {
			instance = new ContactsSyncHelper();
		}
		return instance;
	}
	
	private ContactsSyncHelper() {
		remoteSyncTime = EchoPreferencesManager.getRemoteSyncTime();		
	}
	
	public void sync() {
		Date now = new Date();
		// A sync starts only when none is running and more than a week has passed since the last
		// success.
		if (remoteSyncStatus == NONE
			&& now.getTime() - remoteSyncTime > SYNC_TIMEOUT) {
			startRemoteSync();
		}	
	}
	
	public void onRemoteSyncFinished() {
		remoteSyncStatus = NONE;
		setRemoteSyncTime(new Date().getTime());
	}
	
	/**
	 * The last sync time is left unchanged, so the next sync() call retries at once. If neither
	 * callback arrives, the status stays SYNCING and no further sync ever starts.
	 */
	public void onRemoteSyncError() {
		remoteSyncStatus = NONE;
	}
	
	private void startRemoteSync() {
		remoteSyncStatus = SYNCING;
		ServiceHelper.getInstance().sendRequest(new CheckContactsCallback());
	}
	
	public void setRemoteSyncTime(long remoteSyncTime) {
		this.remoteSyncTime = remoteSyncTime;
		EchoPreferencesManager.setRemoteSyncTime(remoteSyncTime);
	}

}
