// Stand-in for the Localytics analytics SDK, not served by any registry: a session that records
// and sends nothing.
package com.localytics.android;

import android.content.Context;

public class LocalyticsSession {

	public LocalyticsSession(Context context, String appKey) {
	}

	public void open() {
	}

	public void close() {
	}

	public void upload() {
	}

	public void tagEvent(String event) {
	}
}
