/*
 * A named rectangle on one floor that can test whether a point lies inside it and can draw itself
 * as a filled rectangle. Four public flags, set elsewhere, choose the paint: editable takes
 * priority, then selected, then highlighted; a region with none of these is hidden and draws
 * nothing. Regions sort by name.
 */
package com.daltato.view.region;

import android.graphics.Paint;

import com.daltato.datarun.model.Point2d;
import com.daltato.data.RegionData;
import com.daltato.navigation.BoundingBox;
import com.daltato.view.GlDrawing;
import com.daltato.view.overlay.CouponOverlay;
import com.daltato.view.overlay.Renderable;

import javax.microedition.khronos.opengles.GL11;

/**
 * A region in the map. Regions may be highlighted or selectable by user.
 * 
 */
public class Region implements Renderable, Comparable<Region> {

	/**
	 * HIDDEN has no paint, so draw draws nothing for a hidden region.
	 */
	protected static enum DisplayState {
		HIDDEN(null), DEFAULT(defaultPaint), EDITING(editingPaint), HIGHLIGHTED(
				highlightedPaint);

		public final Paint	paint;

		private DisplayState(Paint p) {
			paint = p;
		}
	}

	private static final Paint	defaultPaint;
	private static final Paint	highlightedPaint;
	private static final Paint	editingPaint;
	static {
		defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		defaultPaint.setAntiAlias(true);
		defaultPaint.setColor(0xFF00FF00);
		defaultPaint.setAlpha(50);
		highlightedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightedPaint.setAntiAlias(true);
		highlightedPaint.setColor(0xFF00FFFF);
		highlightedPaint.setAlpha(100);
		editingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		editingPaint.setAntiAlias(true);
		editingPaint.setColor(0xFF00FF00);
	}

	/**
	 * True if the region is selected.
	 */
	public boolean				selected;
	/** True if the region is highlighted. */
	public boolean				highlighted;
	/** True if the region is editable. */
	public boolean				editable;
	/** True if the region is in edit mode. */
	public boolean				editing;

	private CouponOverlay		overlay;
	private RegionData			info;
	private String				floorId;

	public Region(RegionData info, String floorId) {
		this.info = info;
		this.floorId = floorId;
	}

	@Override
	public String toString() {
		return info.regionName;
	}

	/**
	 * The order of the checks sets the priority. An editable region ignores selected and
	 * highlighted, and a selected region shows the default paint even if it is also highlighted.
	 */
	private DisplayState displayState() {
		if (editable) {
			return editing ? DisplayState.EDITING : DisplayState.DEFAULT;
		}
		if (selected) {
			return DisplayState.DEFAULT;
		}
		if (highlighted) {
			return DisplayState.HIGHLIGHTED;
		}
		return DisplayState.HIDDEN;
	}

	@Override
	public int compareTo(Region o) {
		return info.regionName.compareTo(o.info.regionName);
	}

	/**
	 * All four edges count as inside. Floors must match exactly, so a null floor matches only a
	 * null floor.
	 */
	public boolean contains(Point2d loc, String floorId) {
		return (floorId == null ? this.floorId == null : floorId.equals(this.floorId))
				&& loc.x >= info.bottomLeft.x
				&& loc.y >= info.bottomLeft.y && loc.x <= info.topRight.x
				&& loc.y <= info.topRight.y;
	}

	@Override
	public void draw(GL11 ctx) {

		DisplayState state = displayState();
		if (state.paint != null) {

			BoundingBox rect = new BoundingBox(info.bottomLeft, info.topRight);

			// Only the paint's color is passed on, and that color carries the alpha set earlier:
			// 50 for default, 100 for highlighted, and fully opaque for editing.
			GlDrawing.fillRect(ctx, rect, state.paint.getColor());

			if (overlay != null) {
				// Moves the origin to the rectangle's center, so the overlay draws relative to
				// that point.
				ctx.glTranslatef((float) (rect.getMinX() + rect.getWidth() / 2.0),
						(float) (rect.getMinY() + rect.getHeight() / 2.0), 0);
				overlay.draw(ctx);
			}
		}
	}
}
