package com.daltato.occupancy;

import java.io.IOException;

/**
 * Image decoding behind OccupancyImage; pixels are packed as 0xAARRGGBB ints.
 */
public interface OccupancyImage {

	/** Loads an image object from an array of file bytes. */
	public abstract void load(byte[] imgFileBytes) throws IOException;

	/**
	 * Gets the packed int (in alpha,red,green,blue order) of the pixel at the requested x,y coords
	 *
	 * @param x
	 *            x coord
	 * @param y
	 *            y coord
	 */
	public abstract int getArgb(int x, int y) throws IOException;

}
