/*
 * Holds an axis-aligned rectangle in universal coordinates as four immutable doubles. Callers test
 * points against it, draw random points inside it, and overlap two boxes with intersect, which
 * returns null when they do not overlap. Equality and hashing compare the exact bit patterns of
 * all four bounds.
 */
package com.daltato.navigation;

import com.daltato.datarun.model.Point2d;

import java.util.Random;

/**
 * Class representing a boundary in the universal coordinate system.
 */
public final class BoundingBox {

    /**
     * Infinite on every side, so contains is true for any point whose coordinates are not NaN.
     */
    public static final BoundingBox UNBOUNDED = new BoundingBox(
    		new Point2d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY),
    		new Point2d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)
    );
    
    private final double maxX, maxY, minX, minY;

    /**
     * Neither constructor reorders its arguments, so the first corner must hold the smaller x and
     * y, or width and height come out negative.
     */
    public BoundingBox(Point2d bottomLeft, Point2d topRight) {
        this.minX = bottomLeft.x;
        this.maxX = topRight.x;
        this.maxY = topRight.y;
        this.minY = bottomLeft.y;
    }

    public BoundingBox(double left, double bottom, double right, double top) {
        this.minX = left;
        this.minY = bottom;
        this.maxX = right;
        this.maxY = top;
    }

    /**
     * All four edges are inclusive, so a point lying exactly on a border counts as inside.
     */
    public boolean contains(Point2d point) {
        return point.x >= this.minX && point.x <= this.maxX && point.y >= this.minY && point.y <= this.maxY;
    }

    @Override
    public String toString() {
        return "{" + this.minX + "," + this.minY + "  " + this.maxX + "," + this.maxY + "}";
    }

    public double getMinX() {
        return this.minX;
    }

    public double getMinY() {
        return this.minY;
    }

    public double getWidth() {
        return this.maxX - this.minX;
    }

    public double getHeight() {
        return this.maxY - this.minY;
    }

    /**
     * nextDouble lies in [0, 1), so each coordinate runs from the minimum up to, but not
     * including, the maximum; for example, minX 2, width 4 and a draw of 0.5 give x = 4.
     */
    public Point2d randomPoint(Random rand) {
        double x = this.minX + this.getWidth() * rand.nextDouble();
        double y = this.minY + this.getHeight() * rand.nextDouble();
        return new Point2d(x, y);
    }

    /**
     * Per axis, the overlap runs from the larger minimum to the smaller maximum; for example,
     * (0,0)-(2,2) and (1,1)-(3,3) give (1,1)-(2,2).
     */
    public static BoundingBox intersect(BoundingBox a, BoundingBox b) {
        BoundingBox intersection = null;
        if (a != null && b != null) {
            double left = Math.max(a.minX, b.minX);
            double right = Math.min(a.maxX, b.maxX);
            double top = Math.min(a.maxY, b.maxY);
            double bottom = Math.max(a.minY, b.minY);
            // Because the comparisons are strict, boxes that only share an edge or a corner give
            // null, as does a null argument.
            if (left < right && bottom < top) {
                intersection = new BoundingBox(left, bottom, right, top);
            }
        }

        return intersection;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(this.minY);
        int result = 31 + (int) (temp >>> 32 ^ temp);

        temp = Double.doubleToLongBits(this.minX);
        result = 31 * result + (int) (temp >>> 32 ^ temp);
        temp = Double.doubleToLongBits(this.maxX);
        result = 31 * result + (int) (temp >>> 32 ^ temp);
        temp = Double.doubleToLongBits(this.maxY);
        result = 31 * result + (int) (temp >>> 32 ^ temp);
        return result;
    }

    /**
     * Consistent with hashCode because it compares doubleToLongBits, so 0.0 and -0.0 bounds differ
     * while NaN bounds match.
     */
    @Override
    public boolean equals(Object obj) {
    	boolean yeah = true;
        if (this != obj) {
            if (obj == null) {
            	yeah = false;
            } else if (this.getClass() != obj.getClass()) {
            	yeah = false;
            } else {
                BoundingBox other = (BoundingBox) obj;
                if (Double.doubleToLongBits(this.minY) != Double.doubleToLongBits(other.minY)) {
                	yeah = false;
                } else if (Double.doubleToLongBits(this.minX) != Double.doubleToLongBits(other.minX)) {
                	yeah = false;
                } else if (Double.doubleToLongBits(this.maxX) != Double.doubleToLongBits(other.maxX)) {
                	yeah = false;
                } else if (Double.doubleToLongBits(this.maxY) != Double.doubleToLongBits(other.maxY)) {
                	yeah = false;
                }
            }
        }
        return yeah;
    }
}
