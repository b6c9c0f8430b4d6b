/*
 * Fetches a token through the LogTokenGet call; the token is kept only when the status is OK, and
 * otherwise getToken returns null.
 */
package com.brirefen.android.client;

public class LogGetTokenCallback extends WsCallback {

	private String token;

	public LogGetTokenCallback() {
		super("LogTokenGet");
	}

	@Override
	public void processInBackground() {
		String status = getStatus();
		if (ServerStatus.isOk(status)) {
			token = getString(getResponse(), "Token");
		}
	}
	
	public String getToken() {
		return token;
	}
}
