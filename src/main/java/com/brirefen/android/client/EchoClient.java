/*
 * Runs one SOAP call for a WsCallback against the fixed service URL and hands the outcome back to
 * that callback. execute wraps the work in an EchoClientAsyncTask, which either starts as a real
 * background task or is run step by step on the calling thread. In both cases request does the
 * network work and the task's post step calls the callback's processInUi. request takes the method
 * name and parameters from the callback, sends a .NET-style SOAP 1.1 envelope, then stores the
 * status and response on the callback and calls processInBackground.
 */
package com.brirefen.android.client;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EchoClient {

	private static EchoClient instance;
	private static String TAG = EchoClient.class.getSimpleName();

	private EchoClient() {

	}

	public EchoClientAsyncTask execute(WsCallback callback) {
		return execute(callback, true);
	}

	public EchoClientAsyncTask execute(WsCallback callback, boolean async) {
		EchoClientAsyncTask task = new EchoClientAsyncTask();
		if (async) {
			task.execute(callback);
		} else {
			// The synchronous path calls the task's lifecycle methods directly, so the caller
			// blocks for the whole network call. The task was never cancelled, so onPostExecute
			// still runs processInUi.
			task.onPreExecute();
			task.doInBackground(callback);
			task.onPostExecute(callback);
		}
		return task;
	}

	public static EchoClient getInstance() {
		if (instance == null) {
			instance = new EchoClient();
		}
		return instance;
	}

	public static WsCallback request(WsCallback... params) {
		SoapObject response = null;
		// Only the first callback is used and any others are ignored; an empty array throws here.
		WsCallback callback = params[0];
		SoapObject request = new SoapObject(SoapConstants.SERVICE_NAMESPACE,
				callback.getMethod());
		callback.setParameters(request);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		HttpTransportSE ht = new HttpTransportSE(SoapConstants.SERVICE_URL);
		ht.debug = true;
		try {
			// The SOAP action is the namespace followed directly by the method name.
			ht.call(SoapConstants.SERVICE_NAMESPACE + callback.getMethod(),
					envelope);
			response = (SoapObject) envelope.getResponse();
		} catch (Exception e) {
			Log.d(TAG, "message: " + e.getMessage() );
			// Build a synthetic error response so callers always get a status
			response = new SoapObject(SoapConstants.SERVICE_NAMESPACE,
					callback.getMethod());
			response.addProperty("Status",
					ServerStatus.UNEXPECTED_ERROR);
			response.addProperty("ErrorMessage", e.getMessage());
		}
		// After a caught exception the synthetic response always has a Status, so this branch also
		// runs for failures and the callback sees UNEXPECTED_ERROR.
		if (response != null) {
			String status = response.getPropertyAsString("Status");
			callback.setStatus(status);
		}
		// The response is stored before processInBackground, so overrides of that method can read
		// it.
		callback.setResponse(response);
		callback.processInBackground();
		return callback;
	}

}
