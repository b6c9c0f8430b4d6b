package com.daltato.navigation;

import com.daltato.datarun.model.BoundedCellCoordinateFrame;
import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;

/**
 * Provides a NON-UNIVERSAL frame of reference with specific coordinates for grids/arrays.
 *
 * A coordinate frame is a lot like a transform matrix, but also keeps track of bounds.
 */
public final class GridFrame {
	/**
	 * Matrix used to convert between the "local" frame of reference and the "universal" one.
	 */
	public final HomogeneousOrthonormalMatrix2d transform;

	/**
	 * Bounds in local cell units. All four are null for an unbounded frame and all four are set
	 * otherwise. In a left-handed frame minY holds the larger number (see the private
	 * constructor).
	 */
	private final Double maxX, maxY, minX, minY;

	/**
	 * Orientation flag such that operations involving the Y axis can be performed as makes mathematical sense
	 * such that in a right-handed frame of reference, +Y is "up" and in a left handed one, -Y is "up"
	 */
	private final int verticalSign;

	////////////////// BEGIN FACTORY METHODS //////////////////

	public static GridFrame fromImageReference(PlanogramData referenceImage) {
		// The image's pixel width and height become the frame's column and row counts.
		return new GridFrame(referenceImage.transform, referenceImage.image.width, referenceImage.image.height);
	}

	public static GridFrame fromTransformAndSize(HomogeneousOrthonormalMatrix2d localToUniversal, int pixelWidth, int pixelHeight) {
		return new GridFrame(localToUniversal, pixelWidth, pixelHeight);
	}

	/**
	 * Create a "<b>local</b>" grid frame that covers the "<b>universal</b>" area specified.
	 *
	 * @param andCellSize Size of a cell on each side in universal units of measure.
	 */
	public static GridFrame fromAreaAndCellSize(BoundingBox andArea, double andCellSize) {
		// calculate the number of cells that we need to cover that space

		// only allow whole numbers of cells by rounding the space up to a whole multiple of a cell
		double dimensionX = andArea.getWidth();
		double dimensionY = andArea.getHeight();

		// whole number
		int iNumCellsX = (int) Math.ceil(dimensionX / andCellSize);
		// Rounds up so partial cells still get covered. Example: width 10 with cell size 3 gives 4
		// cells, which is 12 units, so 2 units extra.
		int iNumCellsY = (int) Math.ceil(dimensionY / andCellSize);

		// extra space introduced by rounding
		double extraSpaceX = (iNumCellsX * andCellSize) - andArea.getWidth();
		double extraSpaceY = (iNumCellsY * andCellSize) - andArea.getHeight();

		// The rounding surplus is split evenly on both sides, so the requested area stays centered
		// in the grid. In the example above the grid starts 1 unit left of minX.
		Point2d bottomLeftCornerOfMap = new Point2d(andArea.getMinX() - (extraSpaceX / 2d), andArea.getMinY() - (extraSpaceY / 2d));

		// The transform origin is the center of cell 0,0, not its corner. That is why the private
		// constructor puts the bounds at -0.5.
		Point2d index00CellCenter = new Point2d(bottomLeftCornerOfMap.x + (andCellSize / 2d), bottomLeftCornerOfMap.y + (andCellSize / 2d));

		HomogeneousOrthonormalMatrix2d transformMatrix = new HomogeneousOrthonormalMatrix2d(index00CellCenter, andCellSize, true);

		return new GridFrame(transformMatrix, iNumCellsX, iNumCellsY);
	}

	/**
	 * Create a frame of reference representing the camera's view.
	 *
	 * @param universalLocationOfCameraCenter Universal position that the center of the image will be moved to.
	 * @param universalCameraScale            Size in universal units that a pixel of the local image represents.
	 * @param widthInPixels                   Width of the image in pixels.
	 * @param heightInPixels                  Height of the image in pixels.
	 * @param universalOrientationOfCameraX   Rotation of the local +X axis in the universal coordinate system.
	 * @return A coordinate frame centered on the camera location.
	 */
	public static GridFrame fromCameraView(Point2d universalLocationOfCameraCenter,
			double universalCameraScale,
			int widthInPixels,
			int heightInPixels,
			double universalOrientationOfCameraX) {
		// We'll start with a 0,0 origin and move things around after.
		HomogeneousOrthonormalMatrix2d transformMatrix = new HomogeneousOrthonormalMatrix2d(new Point2d(0, 0), universalCameraScale, true);
		// Set before centerOn, because centerOn measures the current center through toUniversal,
		// which applies this rotation.
		transformMatrix.orientationX = universalOrientationOfCameraX;

		GridFrame lcf = new GridFrame(transformMatrix, widthInPixels, heightInPixels);
		// centerOn shifts this matrix's origin in place. The matrix was created just above, so no
		// other frame is affected.
		lcf.centerOn(universalLocationOfCameraCenter);

		return lcf;
	}

	public static GridFrame fromCameraFrame(BoundedCellCoordinateFrame frame) {
		return new GridFrame(frame.transform, frame.cols, frame.rows);
	}

	/**
	 * Create an unbounded coordinate frame given its transformation matrix.
	 * You can use the new local frame to plot local coordinates.
	 */
	public static GridFrame fromTransform(HomogeneousOrthonormalMatrix2d conversionMatrix) {
		return new GridFrame(conversionMatrix);
	}

	/**
	 * Create a local point from a Y value measured from the other vertical edge of the bounds.
	 */
	public LocalPoint localFromInvertedY(double localX, double invertedLocalY) {
		// Math.max picks the upper local Y bound whichever way the frame is handed. On an
		// unbounded frame, unboxing the null bounds throws NullPointerException.
		return new LocalPoint(localX, Math.max(maxY, minY) - invertedLocalY);
	}

	////////////////// BEGIN NESTED TYPES //////////////////

	/**
	 * Position within this local frame of reference.
	 */
	public final class LocalPoint {
		public double x;
		public double y;

		public LocalPoint(double localX, double localY) {
			this.x = localX;
			this.y = localY;
		}

		public LocalPoint(Point2d universal) {
			setFromUniversal(universal);
		}

		/**
		 * Change this coordinate to the local equivalent of a universal coordinate.
		 * @param universal Universal coordinate to convert.
		 */
		public void setFromUniversal(Point2d universal) {
			Point2d ref = transform.origin;

			// Offset from the local origin, in local units.
			x = (universal.x - ref.x) / transform.unitVectorLength;

			// With verticalSign -1, universal +Y maps to local -Y. This is applied before the
			// rotation is undone, the reverse order of toUniversal.
			y = (universal.y - ref.y) * verticalSign / transform.unitVectorLength;

			// With no rotation the trigonometry is skipped, so unrotated frames avoid hypot/atan2
			// rounding.
			if (transform.orientationX != 0) {
				// Undo the frame's rotation about the local origin.
				double r = Math.hypot(x, y);
				double universalRotationAroundLocalOrigin = Math.atan2(y, x);
				// The orientation is sign-adjusted because y has already been flipped for
				// handedness.
				double localRotation = universalRotationAroundLocalOrigin - (verticalSign
						* transform.orientationX);
				x = r * Math.cos(localRotation);
				y = r * Math.sin(localRotation);
			}
		}

		public Point2d toUniversal() {
			Point2d ref = transform.origin;
			Point2d result;

			// Inverse of setFromUniversal: rotate in local space, scale by the unit length, flip
			// Y, then offset from the origin.
			if (transform.orientationX == 0) {
				double universalDx = x * transform.unitVectorLength;
				double universalDy = verticalSign * y * transform.unitVectorLength;
				result = new Point2d(ref.x + universalDx, ref.y + universalDy);
			} else {
				double r = Math.hypot(x, y);
				double localRotation = Math.atan2(y, x);
				double universalRotationAroundLocalOrigin = localRotation + (verticalSign * transform.orientationX);
				double universalDx = r * Math.cos(universalRotationAroundLocalOrigin) * transform.unitVectorLength;
				double universalDy = verticalSign * r * Math.sin(universalRotationAroundLocalOrigin) * transform.unitVectorLength;
				result = new Point2d(ref.x + universalDx, ref.y + universalDy);
			}

			return result;
		}

		public GridIndex toIndex() {
			return new GridIndex(this);
		}

		public GridFrame getFrame() {
			return GridFrame.this;
		}

		@Override
		public String toString() {
			return "Local2d(x: " + x + ", y: " + y + ")";
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			LocalPoint local2d = (LocalPoint) o;

			// GridFrame does not override equals, so points are equal only when they belong to the
			// very same frame instance.
			if (!getFrame().equals(local2d.getFrame())) {
				return false;
			}
			if (Double.compare(local2d.x, x) != 0) {
				return false;
			}
			if (Double.compare(local2d.y, y) != 0) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result;
			long temp;
			// hashCode ignores the frame. That stays consistent with equals, which is stricter.
			temp = x != 0 ? Double.doubleToLongBits(x) : 0L;
			result = (int) (temp ^ (temp >>> 32));
			temp = y != 0 ? Double.doubleToLongBits(y) : 0L;
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			return result;
		}
	}

	/**
	 * Index of a cell, computed as floor(local + 0.5).
	 *
	 * These are meant to be used to index for arrays (1D or 2D)
	 */
	public final class GridIndex {
		public int column;
		public int row;

		public GridIndex(int horizontal, int vertical) {
			this.column = horizontal;
			this.row = vertical;
		}

		private GridIndex(LocalPoint local) {
			setFromLocal(local);
		}

		/**
		 * Rounds half up, so cell i covers local [i-0.5, i+0.5). Example: -0.6 gives floor(-0.1) =
		 * -1, and -0.4 gives 0.
		 */
		public void setFromLocal(LocalPoint local) {
			// floor rather than a plain cast, so negative values round down
			this.column = (int) Math.floor(local.x + 0.5);
			this.row = (int) Math.floor(local.y + 0.5);
		}

		public LocalPoint toLocal() {
			// Converting back yields the cell's center, not the original local point.
			return new LocalPoint(column, row);
		}

		public int toFlatIndex(ArrayDims dims) {
			// Row-major layout. Example: with 4 cols, column 1 row 2 gives 9. Anything outside
			// dims gives -1 instead of throwing.
			if (column >= 0 && row >= 0 && column < dims.cols && row < dims.rows) {
				int index = (row * dims.cols) + column;
				return index;
			} else {
				return -1;
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getFrame().hashCode();
			result = prime * result + (column ^ (column >>> 32));
			result = prime * result + (row ^ (row >>> 32));
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			boolean retval = true;

			if (this == obj) {
				retval = true;
			} else if (obj == null) {
				retval = false;
			} else if (getClass() != obj.getClass()) {
				retval = false;
			} else {
				GridIndex other = (GridIndex) obj;
				if (!getFrame().equals(other.getFrame())) {
					retval = false;
				} else if (column != other.column) {
					retval = false;
				} else if (row != other.row) {
					retval = false;
				}
			}
			return retval;

		}

		public GridFrame getFrame() {
			return GridFrame.this;
		}

		@Override
		public String toString() {
			return "Index2d(horz: " + column + ", vert: " + row + ")";
		}
	}

	/**
	 * Dimensions of an array of data indexed using the GridIndex setup.
	 */
	public static final class ArrayDims {
		public int cols;
		public int rows;

		public int cellCount() {
			return cols * rows;
		}

		@Override
		public String toString() {
			return "ArrayDims(cols: " + cols + ", rows: " + rows + ")";
		}
	}

	/**
	 * Move the origin of the local frame of reference so that the center of the bounds translates to
	 * @param targetMiddle in universal units.
	 *
	 * CAREFUL... this changes the origin of the local coordinate system! Unbounded frames have no center,
	 * so this throws UnsupportedOperationException for them.
	 */
	public void centerOn(Point2d targetMiddle) {
		// getCenter throws for unbounded frames before the origin is touched. The matrix is held
		// by reference, so anything else holding it sees the shift.
		Point2d currentMiddle = getCenter().toUniversal();
		transform.origin.x += (targetMiddle.x - currentMiddle.x);
		transform.origin.y += (targetMiddle.y - currentMiddle.y);
	}

	/**
	 * Find the center of the bounds.
	 * @throws UnsupportedOperationException Unbounded frames can't have a center.
	 */
	public LocalPoint getCenter() throws UnsupportedOperationException {
		checkBounded();

		// Example: 4 columns give minX -0.5 and maxX 3.5, so the center x is 1.5.
		return new LocalPoint((minX + maxX) / 2, (maxY + minY) / 2);
	}

	/**
	 * @return Bottom left bounds in local frame
	 * @throws UnsupportedOperationException Unbounded frames don't have a bottom left.
	 */
	public LocalPoint getBottomLeft() throws UnsupportedOperationException {
		checkBounded();

		return new LocalPoint(minX, minY);
	}

	/**
	 * @return Top right bounds in local frame
	 * @throws UnsupportedOperationException Unbounded frames don't have a top right.
	 */
	public LocalPoint getTopRight() throws UnsupportedOperationException {
		checkBounded();

		return new LocalPoint(maxX, maxY);
	}

	/**
	 * Calculates equivalent min/max values in a universal coordinate system for the bounds of this coordinate system
	 */
	public BoundingBox getBounds() {
		// BoundingBox works in universal coordinates, so we get the LocalPoint then convert that.
		// All four corners are needed because a rotated frame can put any corner at an extreme.
		Point2d a = getBottomLeft().toUniversal();
		Point2d b = getTopRight().toUniversal();
		Point2d c = new LocalPoint(minX, maxY).toUniversal();
		Point2d d = new LocalPoint(maxX, minY).toUniversal();
		BoundingBox bounds = new BoundingBox(
				new Point2d(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)), Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y))),
				new Point2d(Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)), Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y))));

		return bounds;
	}

	public GridFrame(HomogeneousOrthonormalMatrix2d conversionMatrix) {
		this.transform = conversionMatrix;
		// All-null bounds mark the frame as unbounded. checkBounded and copy both test for this.
		this.maxX = this.maxY = this.minY = this.minX = null;

		this.verticalSign = conversionMatrix.rightHanded ? 1 : -1;
	}

	public GridFrame copy() {
		GridFrame result;

		if (maxX != null && maxY != null && minY != null && minX != null) {
			// Recovers the cell counts from the bounds. abs handles left-handed frames where minY
			// > maxY, and round keeps a value like 2.9999 from truncating to 2.
			int width = (int) Math.round(Math.abs(maxX - minX));
			int height = (int) Math.round(Math.abs(maxY - minY));

			// Deep copy so that centerOn on the copy does not move this frame.
			result = new GridFrame(transform.deepCopy(), width, height);
		} else {
			result = new GridFrame(transform.deepCopy());
		}

		return result;
	}

	/**
	 * Create a bounded coordinate frame whose bounds start half a cell before cell 0,0.
	 *
	 * @param conversionMatrix Matrix that will convert between this frame and the "universal" coordinates used elsewhere in the app.
	 * @param boundMaxX        Width of this frame in cells
	 * @param boundMaxY        Height of this frame in cells
	 */
	private GridFrame(HomogeneousOrthonormalMatrix2d conversionMatrix, double boundMaxX, double boundMaxY) {
		this.transform = conversionMatrix;

		// Bounds lie half a cell past the edge cell centers. Example: width 4 spans -0.5 to 3.5.
		this.minX = -0.5;
		this.maxX = -0.5 + boundMaxX;
		// In a left-handed frame, local +Y points down in universal space, so the larger local Y
		// is the bottom edge and goes into minY. Example: height 3 left-handed gives maxY -0.5 and
		// minY 2.5, which keeps getBottomLeft/getTopRight at the universal bottom and top.
		this.maxY = (conversionMatrix.rightHanded) ? -0.5 + boundMaxY : -0.5;
		this.minY = (!conversionMatrix.rightHanded) ? -0.5 + boundMaxY : -0.5;

		this.verticalSign = conversionMatrix.rightHanded ? 1 : -1;
	}

	/**
	 * Ensures that this frame has bounds.
	 * @throws UnsupportedOperationException This method cannot be called on unbounded frames.
	 */
	private void checkBounded() throws UnsupportedOperationException {
		if (minX == null || maxX == null || maxY == null || minY == null) {
			throw new UnsupportedOperationException("Don't call this method on an unbounded " +
					"coordinate frame. This is probably a design error in the calling code, " +
					"not a logic error, but it could just be a typo...");
		}
	}
}
