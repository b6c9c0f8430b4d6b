package com.daltato.occupancy;

/**
 * Creates OccupancyImage instances from a given implementing class.
 */
public class ImageLoaderFactory {
	/**
	 * create() makes a new instance of this class on every call.
	 */
	private final Class<?> imageLoaderClass;

	/**
	 * @param imageLoaderClass
	 *            Class to instantiate. Contract requires the following methods:
	 *            public void load(byte[] data);
	 *            public int getArgb(int x, int y);
	 */
	public ImageLoaderFactory(Class<?> imageLoaderClass) {
		this.imageLoaderClass = imageLoaderClass;
	}

	public OccupancyImage create() {
		try {
			// Needs an accessible no-argument constructor, and the class must implement
			// OccupancyImage or the cast throws. Access and instantiation failures are rethrown
			// unchecked.
			return (OccupancyImage) imageLoaderClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(
					"You passed a class (" + imageLoaderClass + ") that we can't access.  "
							+ "That is a bad idea: " + e);
		} catch (InstantiationException e) {
			throw new RuntimeException(
					"You passed a class (" + imageLoaderClass + ") that we can't instantiate.  "
							+ "That is a bad idea: " + e);
		}
	}
}
