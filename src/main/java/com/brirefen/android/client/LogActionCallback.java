/*
 * Builds the LogAction call: after the parent's parameters, it sends the token as TempUserId, the
 * action as LogType and a value. The two-argument constructor sets the value to an empty string.
 */
package com.brirefen.android.client;

import org.ksoap2.serialization.SoapObject;

public class LogActionCallback extends WsCallback {

	private String action;
	private String token;
	private String value;

	public LogActionCallback(String token, String action) {
		this(token, action, "");
	}
	
	public LogActionCallback(String token,String action, String value) {
		super("LogAction");
		this.token = token;
		this.action = action;
		this.value = value;
	}

	@Override
	public void setParameters(SoapObject request) {
		super.setParameters(request);
		request.addProperty("TempUserId", token);
		request.addProperty("LogType", action);
		request.addProperty("Value", value);
	}
	
	@Override
	public void processInBackground() {
		super.processInBackground();
		getStatus();
	}
}
