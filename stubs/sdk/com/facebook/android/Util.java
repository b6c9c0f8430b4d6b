// Stand-in for the old Facebook SDK (com.facebook.android), not served as a jar by any registry:
// reads a service answer as JSON.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/** An answer that carries an "error" member is thrown as a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.get("error").toString());
		}
		return json;
	}
}
