package com.brirefen.android.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the requests queued in ServiceHelper one after another and stops when the queue is empty.
 */
public class EchoClientService extends Service {

	private boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each ServiceHelper.sendRequest starts the service again. A request already running takes the
	 * next one from the queue when it finishes.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			runNextRequest();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Called by EchoClientAsyncTask on the UI thread after the request's processInUi.
	 */
	public void requestFinished() {
		running = false;
		runNextRequest();
	}

	private void runNextRequest() {
		WsCallback callback = ServiceHelper.getInstance().getNextRequest();
		if (callback == null) {
			stopSelf();
			return;
		}
		running = true;
		new EchoClientAsyncTask(this).execute(callback);
	}
}
