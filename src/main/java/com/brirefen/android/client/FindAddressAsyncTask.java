/*
 * Looks up an address for a stored position and accuracy through LocationUtils.findAddress off the
 * UI thread. The result is then passed to the listener on the UI thread. The arguments given to
 * execute are ignored. The result is dropped when there is no listener or the task was cancelled.
 */
package com.brirefen.android.client;

import android.os.AsyncTask;

import com.brirefen.android.widget.utils.LocationUtils;

public class FindAddressAsyncTask extends AsyncTask<Object, Object, String> {

	private double latitude;
	private double longitude;
	private double accuracy;
	private AddressSearchListener listener;

	public interface AddressSearchListener {
		void onAddressFound(String address);
	}

	public FindAddressAsyncTask(AddressSearchListener listener, double latitude, double longitude, double accuracy) {
		super();
		this.listener = listener;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	@Override
	protected String doInBackground(Object... params) {
		return LocationUtils.findAddress(latitude, longitude, accuracy);
	}

	@Override
	protected void onPostExecute(String address) {
		if (listener != null && !isCancelled()) {
			listener.onAddressFound(address);
		}
	}

}
