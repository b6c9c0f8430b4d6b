// Stand-in for the old Facebook SDK (com.facebook.android), not served as a jar by any registry:
// the service answered with an error.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
