/*
 * A LazyList of InterpolationCell slots, one per grid cell, that start as null; copy() makes a
 * lazy copy, and compute returns a fresh empty cell without reading copyFrom.
 */
package com.daltato.interp;

import com.daltato.interp.CellInterpolator.InterpolationCell;
import com.daltato.util.LazyList;

public final class CellStatsArray extends LazyList<InterpolationCell> {
  @Override
  protected InterpolationCell compute(InterpolationCell copyFrom) {
    return new InterpolationCell();
  }

  public CellStatsArray(int count) {
    super(count, null);
  }

  /**
   * Lazy copy constructor.
   */
  private CellStatsArray(CellStatsArray lazyCopyFrom) {
    super(lazyCopyFrom);
  }

  public CellStatsArray copy() {
    return new CellStatsArray(this);
  }

}
