package com.brirefen.android.utils;

import android.text.TextUtils;

import com.brirefen.android.client.EchoClient;
import com.brirefen.android.client.EchoClientAsyncTask;
import com.brirefen.android.client.LogActionCallback;
import com.brirefen.android.client.LogGetTokenCallback;

/**
 * Tooltips/strings for logging purposes, to track user actions. 
 */
public class Logger {
	// token used for the logging requests
	public static String token;

	// "Welcome screen" in onBoarding process
	public static final String WELCOME_SCREEN = "Welcome_Screen";

	/**
	 * These values are the event names sent to the logging service. Changing a value changes what
	 * the service records.
	 */
	public static final String WELCOME_SCREEN_GET_STARTED = "Welcome_Screen_Get_Started";

	// "Your Details Screen" in registration process
	public static final String YOUR_DETAILS_SCREEN = "Your_Details_Screen";

	public static final String YOUR_DETAILS_SCREEN_CONTINUE = "Your_Details_Screen_Continue";

	public static final String YOUR_DETAILS_SCREEN_NAME = "Your_Details_Screen_Name";

	public static final String YOUR_DETAILS_SCREEN_AVATAR = "Your_Details_Screen_Avatar";

	// Registration screen start

	public static final String OS_REGISTRATION = "OS_Registration";

	public static final String OS_REGISTRATION_NUMBER = "OS_Registration_Number";

	public static final String OS_REGISTRATION_INVITE_MESSAGE_ID = "OS_Registration_Invite_MessageId";

	public static final String OS_REGISTRATION_NEXT = "OS_Registration_Next";

	public static final String OS_REGISTRATION_ENTER_CODE = "OS_Registration_Enter_Code";

	public static final String OS_REGISTRATION_DONE = "OS_Registration_Done";

	public static final String OS_REGISTRATION_RECEIVE_CODE_BY_PHONE = "OS_Registration_Receive_code_by_phone";

	public static final String OS_REGISTRATION_TWILLO_CALL = "OS_Registration_Twillo_Call";

	// Registration screen end

	// NS registration screen start

	public static final String NS_REGISTRATION = "NS_Registration";

	public static final String NS_REGISTRATION_OOBE_REGISTERING = "NS_Registration_OOBE_Registering";

	public static final String NS_REGISTRATION_REGISTER = "NS_Registration_Register";

	public static final String NS_REGISTRATION_INVITE_MESSAGE_ID = "NS_Registration_Invite_MessageId";

	public static final String NS_REGISTRATION_SEND_CONFIRMED = "NS_Registration_Send_Confirmed";

	// NS registration screen end

	public static final String NS_REGISTRATION_ALMOST_THERE = "NS_Registration_Almost_There";

	public static final String START_USING_ECHO = "Start_Using_Echoecho";

	/**
	 * Requests a logging token from the echoecho service
	 */
	public static void requestLogToken() {
		// The token is taken from the callback once the request call returns. Whatever the
		// callback holds then, including null, replaces the previous token.
		LogGetTokenCallback logCallback = new LogGetTokenCallback();
		EchoClient.request(logCallback);
		token = logCallback.getToken();
	}

	/**
	 * Request async logging of the event with an empty parameter
	 * 
	 * @param event
	 *            to send to the service
	 */
	public static void logAsync(String event) {
		// Sends an empty string as the parameter.
		logAsync(event, "");
	}

	/**
	 * Request async logging of the event with parameter
	 * 
	 * @param event
	 *            to send to the service
	 * @param parameters
	 *            to send to the service
	 */
	public static void logAsync(String event, String parameters) {
		// While the token is null or empty, events are dropped without any request. Events are
		// only sent after requestLogToken has stored a token.
		if (!TextUtils.isEmpty(token)) {
			LogActionCallback logCallback = new LogActionCallback(token, event, parameters);
			new EchoClientAsyncTask().execute(logCallback);
		}
	}
}
