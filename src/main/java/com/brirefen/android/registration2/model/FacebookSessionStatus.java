package com.brirefen.android.registration2.model;

/**
 * Plain int codes, in the order a session open passes through them.
 */
public class FacebookSessionStatus {

	/** fb session is not in process of opening/closing; we can attempt to open one */
	public static final int NONE = 0;
	
	/** facebook session open started, waiting for callback */
	public static final int STARTED = 1;
	
	/** reaction to callback arrived, session open finished */
	public static final int FINISHED = 2;
}
