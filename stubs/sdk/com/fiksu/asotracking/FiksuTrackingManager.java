// Stand-in for the Fiksu install-tracking SDK, not served by any registry: tracks and sends
// nothing.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

public class FiksuTrackingManager {

	public static void initialize(Application application) {
	}

	public static void uploadRegistrationEvent(Context context, String username) {
	}
}
