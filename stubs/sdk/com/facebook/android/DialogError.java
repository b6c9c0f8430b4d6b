// Stand-in for the old Facebook SDK (com.facebook.android), not served as a jar by any registry:
// the sign-in dialog failed.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
