/*
 * Callbacks the POI overlay uses to report a tapped marker, plus custom-point hooks.
 */
package com.brirefen.android.ui.person;

import com.brirefen.android.model.PoiEvent;

interface PoiClickedListener {
	public void onPoiClicked(PoiEvent poiEvent);
	public void onCustomPoiMoved(PoiEvent poiEvent);
	public PoiEvent createCustomPoi(double lat, double lng);
}
