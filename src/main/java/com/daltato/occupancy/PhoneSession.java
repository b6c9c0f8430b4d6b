/*
 * Stores a phone id, an int colour value, an HTTP client and a Backoff built with 1000, all fixed
 * at construction; only the constructor is defined.
 */
package com.daltato.occupancy;

import com.daltato.util.Clock;

import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneSession {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	private final Clock.Backoff throttle = new Clock.Backoff(1000);
	private final int color;
	private final String phoneId;
	private final DefaultHttpClient httpClient;

	public PhoneSession(String id, int c, DefaultHttpClient httpClient) {
		this.color = c;
		this.phoneId = id;
		this.httpClient = httpClient;
	}


}
