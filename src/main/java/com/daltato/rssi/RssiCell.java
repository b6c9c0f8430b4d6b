package com.daltato.rssi;

import com.daltato.datarun.model.Point2d;
import com.daltato.geo.fixedpoint.RssiMapCell;

/**
 * Indicates the RSSI for a certain AP, at a certain floor & location.
 * <p/>
 * NOT THREADSAFE: evaluate may write to internal storage.
 */
public interface RssiCell {

	/**
	 * Writes the values for the given location into the output.
	 *
	 * @return true if the output was filled in
	 */
	boolean evaluate(Point2d loc, RssiMapCell output2);

}
