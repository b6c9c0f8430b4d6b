// Stand-in for the old Facebook SDK (com.facebook.android), not served as a jar by any registry:
// it never signs in; authorize shows its sign-in dialog with the error, which ends in the listener's
// error path when the user closes it, and requests fail.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		final DialogError error = new DialogError("Sign-in is not available");
		new AlertDialog.Builder(activity).setTitle("Sign in").setMessage(error.getMessage())
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onError(error);
					}
				}).show();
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
