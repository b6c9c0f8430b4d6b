/*
 * Carries one WsCallback through an Android background task. The background step runs
 * EchoClient.request, and the UI step runs processInUi unless the task was cancelled. A task built
 * with an EchoClientService calls requestFinished on it after completion or cancellation.
 */
package com.brirefen.android.client;

import android.os.AsyncTask;

public class EchoClientAsyncTask extends
		AsyncTask<WsCallback, Integer, WsCallback> {

	private EchoClientService service;

	public EchoClientAsyncTask() {
		super();
	}

	public EchoClientAsyncTask(EchoClientService service) {
		super();
		this.service = service;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected WsCallback doInBackground(WsCallback... params) {
		return EchoClient.request(params);
	}

	@Override
	protected void onPostExecute(WsCallback result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			result.processInUi();
		}
		if (service != null) {
			service.requestFinished();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (service != null) {
			service.requestFinished();
		}
	}

}
