/*
 * Callback that receives a sent location event together with its final status.
 */
package com.brirefen.android.client;

import com.brirefen.android.model.LocationEvent;

public interface SendLocationListener {
	void onLocationSent(LocationEvent event, String status);
}
