package com.daltato.occupancy;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.daltato.datarun.model.OccupancyData;
import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.floor2.OccupancyGrid;
import com.daltato.resource.download.MapDataDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.thrift.TException;

/**
 * Holds one flag per image pixel, in row-major order, for an occupancy image.
 */
public class OccupancyMap extends OccupancyGrid {
	public final OccupancyData metadata;
	public final GridFrame transform;
	private boolean[] occupied;

	// To avoid having to instantiate a gridpoint just to query screen space
	// data
	private final GridFrame.LocalPoint origin;
	private final Point2d scratchPoint;

	public OccupancyMap(ImageLoaderFactory imageLoaderFactory, final byte[] occupancyImageData,
			OccupancyData occupancyMetadata) throws IOException {
		this.metadata = occupancyMetadata;
		this.transform = GridFrame.fromTransformAndSize(
				occupancyMetadata.transform,
				occupancyMetadata.image.width,
				occupancyMetadata.image.height);
		origin = transform.new LocalPoint(0.0, 0.0);
		scratchPoint = new Point2d();

		// load the occupancy map image
		try {
			OccupancyImage imageLoader = imageLoaderFactory.create();
			imageLoader.load(occupancyImageData);
			// occupancy image is black & white
			// black pixels are blocked, white or empty pixels are accessible
			this.occupied = new boolean[occupancyMetadata.image.width *
					occupancyMetadata.image.height];
			for (int y = 0; y < occupancyMetadata.image.height; y++) {
				for (int x = 0; x < occupancyMetadata.image.width; x++) {
					// Row-major index: with width 100, pixel (3, 2) is 3 + 100 * 2 = 203.
					int pos = x + occupancyMetadata.image.width * y;
					int argb = imageLoader.getArgb(x, y);

					// Opaque black maps to false; white with or without alpha, and fully
					// transparent, map to true.
					if (argb == 0xFF000000) { // BLACK pixels
						occupied[pos] = false;
					}
					// white pixels may come with or without alpha; fully transparent pixels
					// are accepted as well
					else if (argb == 0xFFFFFF || argb == 0xFFFFFFFF || argb == 0x000000000) {
						occupied[pos] = true;
					} else {
						// Any other colour aborts construction, so the image must contain only
						// these values.
						throw new java.lang.IllegalStateException(
								"Occupancy image has a bad pixel with argb: "
										+ Integer.toHexString(argb));
					}

				}
			}

		} catch (IOException e) {
			throw e;
		}

	}

	// returns true if this point is unobstructed and lies within the map bounds
	@Override
	public boolean isWalkable(double x, double y) {
		// origin and scratchPoint are reused on every call rather than allocated.
		scratchPoint.x = x;
		scratchPoint.y = y;
		origin.setFromUniversal(scratchPoint);
		// Adding 0.5 then truncating rounds non-negative local coordinates to the nearest cell,
		// e.g. 4.6 becomes cell 5.
		return isCellOccupied((int) (origin.x + 0.5), (int) (origin.y + 0.5));
	}

	// true if the provided image coords are white (occupied) on the map
	private boolean isCellOccupied(int x, int y) {
		// Coordinates outside the image always report false.
		if (x < 0 || y < 0 || x >= metadata.image.width || y >= metadata.image.height) { return false; }
		return occupied[metadata.image.width * y + x];
	}

	@Override
	public BoundingBox getBounds() {
		return transform.getBounds();
	}

	public static OccupancyGrid loadFromId(
			ImageLoaderFactory imageLoaderFactory,
			MapDataDownloader resourceRetriever,
			String occupancyId) throws IOException, TException {
		OccupancyMap result;
		// A null or empty id means no occupancy map, and null is returned.
		if (Strings.isNullOrEmpty(occupancyId)) {
			result = null;
		} else {
			OccupancyData occupancyData = resourceRetriever.getOccupancy(occupancyId);
			// Try reading occupancy image
			byte[] occupancyImageBytes;
			try (InputStream in = resourceRetriever.openOccupancyImage(occupancyData.image.id)) {
				occupancyImageBytes = ByteStreams.toByteArray(in);
			}
			result = new OccupancyMap(imageLoaderFactory, occupancyImageBytes, occupancyData);
		}
		return result;
	}
}
