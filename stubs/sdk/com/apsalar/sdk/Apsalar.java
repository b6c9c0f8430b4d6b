// Stand-in for the Apsalar analytics SDK, not served by any registry: records and sends nothing.
package com.apsalar.sdk;

public class Apsalar {

	/** An event name followed by attribute names and values, in pairs. */
	public static void event(String eventName, Object... keysAndValues) {
	}
}
