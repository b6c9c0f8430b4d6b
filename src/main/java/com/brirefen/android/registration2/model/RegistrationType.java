/*
 * Integer codes for the registration route; NONE (-1) means no route has been chosen yet.
 */
package com.brirefen.android.registration2.model;

public class RegistrationType {
	private RegistrationType() {}
	public static final int NONE = -1;
	
	public static final int CLIENT_SIDE = 1;
	public static final int SERVER_SIDE = 2;
	public static final int GOOGLE_VOICE = 3;
	
}
