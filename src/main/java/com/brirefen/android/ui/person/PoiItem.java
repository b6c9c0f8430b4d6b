/*
 * Mutable holder that pairs a PoiEvent with a marker type constant and the screen rectangle where
 * its icon was last drawn, which tap handling tests against.
 */
package com.brirefen.android.ui.person;

import android.graphics.Rect;

import com.brirefen.android.model.PoiEvent;

final class PoiItem {
	public static final int TYPE_REGULAR = 0;
	public static final int TYPE_SELECTED = 1;
	public static final int TYPE_SUGGESTED = 2;
	public static final int TYPE_ACCEPTED = 3;
	public static final int TYPE_CUSTOM = 4;
	
	private PoiEvent poiEvent;
	private int type = TYPE_REGULAR;
	/**
	 * Empty until the first draw, so a tap before then matches nothing.
	 */
	private Rect hitRect = new Rect(0, 0, 0, 0);
	
	PoiItem(PoiEvent event) {
		this.poiEvent = event;
	}
	
	public PoiEvent getPoiEvent() {
		return poiEvent;
	}
	
	public void setPoiEvent(PoiEvent poiEvent) {
		this.poiEvent = poiEvent;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public Rect getHitRect() {
		return hitRect;
	}
	
	public void setHitRect(Rect hitRect) {
		this.hitRect = hitRect;
	}	
}
