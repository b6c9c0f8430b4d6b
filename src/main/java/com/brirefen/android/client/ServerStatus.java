/*
 * Holds the status strings exchanged with the server and static checks that group them, each of
 * which treats a null status as not matching.
 */
package com.brirefen.android.client;

import android.text.TextUtils;

public class ServerStatus {
	public static final String LOCAL = "local";
	/**
	 * Equal to the "pending" value SendLocationCallback writes on an event before its request.
	 */
	public static final String PENDING = "pending";
	
	public static final String OK = "OK";

	public static final String NOT_REGISTERED = "You_are_not_registered"; // when user is not authorized
	public static final String USERNAME_IS_BLANK = "Username_is_blank";
	public static String YOUR_PASSWORD_IS_EMPTY = "Your_password_is_empty";
	public static String YOUR_PASSWORD_IS_WRONG = "Your_password_is_wrong";
	/**
	 * Set by callbacks when a reply cannot be parsed, as in PoiSearchCallback.
	 */
	public static String UNEXPECTED_ERROR = "unexpected_error";
	
	public static final String USER_NOT_REGISTERED = "User_is_not_registered"; // normal user not registered in Echo Echo system
	public static final String USER_NOT_ACTIVATED = "User_is_not_activated"; // normal user not activated in Echo Echo system
	
	public static final String RECIPIENT_NOT_SUPPORTED = "Recipient_not_supported";
	public static final String SIGNUP_TIMEDOUT = "Signup_timedout";
	
	public static boolean isOk(String serverStatus) {
		return serverStatus != null && serverStatus.equals(OK);
	}
	
	public static boolean isUnexpectedError(String serverStatus) {
		return serverStatus != null && serverStatus.equals(UNEXPECTED_ERROR);
	}
	
	/**
	 * True for any of the four statuses that mean the caller's own username or password was
	 * rejected, as opposed to the recipient statuses below.
	 */
	public static boolean isWrongCredentials(String serverStatus) {
		return TextUtils.equals(serverStatus, YOUR_PASSWORD_IS_EMPTY) || TextUtils.equals(serverStatus, YOUR_PASSWORD_IS_WRONG) || 
				TextUtils.equals(serverStatus, USERNAME_IS_BLANK) || TextUtils.equals(serverStatus, NOT_REGISTERED);
	}

	/**
	 * Covers a recipient who is not registered or not yet activated; SendLocationCallback answers
	 * both with an SMS invitation.
	 */
	public static boolean recipientNotRegistered(String serverStatus) {
		return TextUtils.equals(serverStatus, USER_NOT_REGISTERED) || TextUtils.equals(serverStatus, USER_NOT_ACTIVATED);
	}
	
	public static boolean recipientNotSupported(String serverStatus) {
		return TextUtils.equals(serverStatus, RECIPIENT_NOT_SUPPORTED);
	}
}
