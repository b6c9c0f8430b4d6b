package com.daltato.interp;

import com.daltato.interp.CellInterpolator.InterpolationCell;
import com.daltato.util.LazyList;
import com.daltato.util.stats.MathUtil.MomentAccumulator;

/**
 * Per-cell first and second moments, accumulated with addObservation.
 *
 * Copies are lazy: cells are only duplicated when they are touched.
 */
public final class CellStatistics {
  private final CellMomentsArray moments;

  public CellStatistics(int count) {
    moments = new CellMomentsArray(count);
  }

  /**
   * Lazy copy constructor; use {@link #copy()}.
   */
  private CellStatistics(CellStatistics lazyCopyFrom) {
    // Shares the source's cells; a cell is duplicated through compute only when it is touched.
    moments = new CellMomentsArray(lazyCopyFrom.moments);
  }

  /**
   * Creates a lazy copy with the same underlying wifi measurements.
   */
  public CellStatistics copy() {
    return new CellStatistics(this);
  }

  public void addObservation(int cellId, double amplitude, double weight) {
    // getOrCompute must never return null here; a null fails fast.
    MomentAccumulator cellObservations = moments.getOrCompute(cellId);
    if (cellObservations == null) {
      throw new RuntimeException("Fail-fast bug detection. The way we designed this is that observationStats is never null anymore, but keeps lazy copies to improve performance instead.");
    }
    cellObservations.add(amplitude, weight);
    // Checked after every add. A NaN mean or negative variance throws, reporting the observation
    // that caused it.
    checkValid(cellObservations, cellId, amplitude, weight);
  }


  public InterpolationCell getCell(int cellId) {
    return new InterpolationCell(moments.getRaw(cellId));
  }

  private static void checkValid(MomentAccumulator moments, int cellId, double amplitude, double weight) {
    if (Double.isNaN(moments.mean()) || moments.variance() < 0) {
      String message = "An observed cell with incomputable values at [" + cellId + "]? "
          + "after adding (" + amplitude + "," + weight + ") or NaN second central moment ";
      throw new AssertionError(message + "  " + moments.toCentralMoments() + " ; u2 = " + moments.variance());
    }
  }

  private static final class CellMomentsArray extends LazyList<MomentAccumulator> {
    private CellMomentsArray(int count) {
      // Untouched cells start from CellInterpolator.emptyAccumulator.
      super(count, CellInterpolator.emptyAccumulator);
    }

    /**
     * Lazy copy constructor.
     */
    private CellMomentsArray(CellMomentsArray lazyCopyFrom) {
      super(lazyCopyFrom);
    }

    @Override
    protected MomentAccumulator compute(MomentAccumulator copyFrom) {
      // Called when a shared cell must be duplicated; it returns the accumulator's copy().
      return copyFrom.copy();
    }
  }
}
