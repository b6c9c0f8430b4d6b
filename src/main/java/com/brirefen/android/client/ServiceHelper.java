/*
 * Queues callbacks in one process-wide instance and starts EchoClientService each time a callback
 * is added. getNextRequest hands them out in first-in, first-out order.
 */
package com.brirefen.android.client;

import android.content.Intent;

import com.brirefen.android.EchoApp;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceHelper {
	private static ServiceHelper instance = new ServiceHelper();

	public static ServiceHelper getInstance() {
		return instance;
	}
	
	private Queue<WsCallback> callbacks = new ConcurrentLinkedQueue<WsCallback>();
		
	private ServiceHelper() {
		// prevent instantiation
	}
	
	public void sendRequest(WsCallback callback) {
		callbacks.offer(callback);
		Intent intent = new Intent(EchoApp.getInstance(), EchoClientService.class);
		EchoApp.getInstance().startService(intent);
	}
	
	/**
	 * Returns null when the queue is empty.
	 */
	public WsCallback getNextRequest() {
		
		WsCallback callback = null;
		if (callbacks.size() > 0) {
			callback = callbacks.remove();
		}
		return callback;
	}

}
