// Stand-in for the old Facebook SDK (com.facebook.android), not served as a jar by any registry:
// it never signs in; authorize always ends in the listener's error path and requests fail.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		listener.onError(new DialogError("Sign-in is not available"));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void setAccessToken(String token) {
	}

	public void setAccessExpires(long time) {
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle());
	}

	public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
		throw new IOException("Not signed in: " + graphPath);
	}
}
