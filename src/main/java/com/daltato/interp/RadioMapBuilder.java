/*
 * Turns access-point readings into a per-cell radio map on a grid over a bounding box. Readings
 * become amplitudes that are accumulated in CellStatistics, either in the containing cell or
 * spread bilinearly over up to four neighbouring cells, and each touched cell id is queued.
 * buildResults moves the queued cells' moments into cellStats, interpolates them and empties the
 * queue. evaluate refuses to run while anything is queued, so buildResults must follow the last
 * observation.
 */
package com.daltato.interp;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.daltato.datarun.model.BoundedCellCoordinateFrame;
import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.navigation.GridFrame.ArrayDims;
import com.daltato.navigation.GridFrame.LocalPoint;
import com.daltato.geo.fixedpoint.RssiMapCell;
import com.daltato.geo.fixedpoint.SurveyPoint;
import com.daltato.interp.CellInterpolator.GridInterpolator;
import com.daltato.interp.CellInterpolator.InterpolationCell;
import com.daltato.interp.CellInterpolator.InterpolationResults;
import com.daltato.interp.SlamSpecs.MapBuilderSpec;
import com.daltato.rssi.RssiCell;
import com.daltato.util.stats.DecibelConversions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains a BoundedCellCoordinateFrame and stores online estimates of each cell's
 * first and second moments.
 *
 * Observations accumulate per cell until "buildResults" interpolates them into the map.
 */
public final class RadioMapBuilder implements RssiCell {
  private final Logger log = LoggerFactory.getLogger(getClass());
  /**
   * Cell ids touched since the last buildResults; because this is a set, a cell that is hit many
   * times is queued only once.
   */
  private final Set<Integer> observedCellIds = Sets.newHashSet();
  private final BoundedCellCoordinateFrame grid;
  private final GridFrame floorplan;
  private final LocalPoint cellCoord;
  private final ArrayDims gridShape;
  private final CellStatsArray cellStats;
  private final CellStatistics cellMoments;
  private final GridInterpolator interpolator;
  /**
   * Every buildResults call resets and returns this same object, so a result a caller holds
   * changes on the next call.
   */
  private final InterpolationResults iterpolatedMoments;
  @Deprecated
  private final CellObservations[] rawObservations;

  public RadioMapBuilder(RadioMapBuilder cloneFrom) {
    grid = cloneFrom.grid.deepCopy();
    floorplan = cloneFrom.floorplan.copy();
    // Each clone gets its own scratch point bound to its copied floorplan, so lookups on the clone
    // never overwrite the source's coordinate.
    cellCoord = floorplan.new LocalPoint(0, 0);
    gridShape = cloneFrom.gridShape;
    cellStats = cloneFrom.cellStats.copy();
    cellMoments = cloneFrom.cellMoments.copy();
    observedCellIds.addAll(cloneFrom.observedCellIds);
    // Bound to the clone's own cellStats, so interpolation writes into the copy.
    interpolator = new GridInterpolator(cellStats, gridShape);
    iterpolatedMoments = new InterpolationResults(cellStats.size());
    // Clones keep no raw observation log; addObservation checks for null and skips it.
    rawObservations = null;
  }

  public RadioMapBuilder(BoundingBox bounds, double cellSize) {
    floorplan = GridFrame.fromAreaAndCellSize(bounds, cellSize);
    if (floorplan.transform.unitVectorLength == 0) {
      throw new RuntimeException("You've hit a bug. Debug it. bounds = " + bounds);
    }
    cellCoord = floorplan.new LocalPoint(0, 0);
    // Rows and cols are the bounds divided by the cell size, rounded to nearest: a height of 10.4
    // with cell size 1.0 gives 10 rows.
    int rows = Math.round((float) (floorplan.getBounds().getHeight() / cellSize));
    int cols = Math.round((float) (floorplan.getBounds().getWidth() / cellSize));
    grid = new BoundedCellCoordinateFrame(rows, cols, floorplan.transform);
    gridShape = new ArrayDims();
    gridShape.rows = rows;
    gridShape.cols = cols;
    cellStats = new CellStatsArray(gridShape.cellCount());
    cellMoments = new CellStatistics(gridShape.cellCount());
    interpolator = new GridInterpolator(cellStats, gridShape);
    iterpolatedMoments = new InterpolationResults(cellStats.size());
    rawObservations = new CellObservations[gridShape.cellCount()];
  }

  /**
   * Deprecated raw log for one cell: observations and weights are parallel lists, so weight i
   * belongs to observation i.
   */
  private static class CellObservations {
    private final ArrayList<SurveyPoint> observations = Lists.newArrayList();
    private final ArrayList<Double> weights = Lists.newArrayList();

    private void add(SurveyPoint rawObservation, double weight) {
      observations.add(rawObservation);
      weights.add(weight);
    }

    /**
     * Creates the holder on a cell's first observation and returns it, so the caller must store
     * the result back into its array slot.
     */
    private static CellObservations addTo(CellObservations cell, SurveyPoint observation, double weight) {
      CellObservations cellObservations = (cell != null) ? cell : new CellObservations();
      cellObservations.add(observation, weight);
      return cellObservations;
    }
  }

  @SuppressWarnings("deprecation")
  public void addObservation(SurveyPoint point) {
    // Get the cell coordinate containing the point
    cellCoord.setFromUniversal(point.pos);
    // toFlatIndex yields -1 outside the grid. Here that is an error, whereas
    // addInterpolatedObservation silently drops far-out points.
    int cellId = cellCoord.toIndex().toFlatIndex(gridShape);
    if (cellId == -1) {
      throw new AssertionError("Particles aren't allowed to survive outside the floorplan! We're not even doing bilinear! How can this be out of bounds still? U " + point.pos + " --> L " + cellCoord.toString() + " --> I " + cellCoord.toIndex() + " : " + gridShape + " inside " + grid);
    }
    double amplitude = DecibelConversions.dbmToAmplitude(point.powerDbm);
    if (rawObservations != null) {
      rawObservations[cellId] = CellObservations.addTo(rawObservations[cellId], point, 1.0);
    }
    addCellWeight(cellId, amplitude, 1.0);
  }

  @SuppressWarnings("deprecation")
  public void addInterpolatedObservation(SurveyPoint point) {
    double amplitude = DecibelConversions.dbmToAmplitude(point.powerDbm);
    cellCoord.setFromUniversal(point.pos);
    LocalPoint relCoord = cellCoord;
    // Math.floor rather than a cast, so -0.4 gives column -1 and passes the low margin instead of
    // becoming 0.
    int ix = (int) Math.floor(relCoord.x);
    int iy = (int) Math.floor(relCoord.y);
    int cols = grid.cols;
    int rows = grid.rows;

    // One cell of margin on the low side, so points just outside the first
    // row or column still reach their neighbours
    if (ix >= -1 && iy >= -1 && ix < cols && iy < rows) {
      int[] dx = new int[] {0, 1, 0, 1 };
      int[] dy = new int[] {0, 0, 1, 1 };

      // compute the bilinear interpolation weights to each of the surrounding cells
      double[] weights = new double[4];
      double totalWeight = 0; // these don't need to have a sum of 1.
      for (int idx = 0; idx < dx.length; idx++) {
        int x = ix + dx[idx];
        int y = iy + dy[idx];
        if (x < 0 || y < 0 || x >= cols || y >= rows) {
          // cell doesn't exist
          weights[idx] = 0;
        } else {
          // Example: relCoord (2.3, 4.6) gives 0.28 for (2,4), 0.12 for (3,4), 0.42 for (2,5) and
          // 0.18 for (3,5), summing to 1 when all four cells exist.
          double weight = (1 - Math.abs(relCoord.x - x)) * (1 - Math.abs(relCoord.y - y));
          weights[idx] = weight;
          totalWeight += weight;
        }
      }
      if (!(totalWeight > 0)) {
        // only will happen if we take -1 rather than 0 as a boundary
        throw new AssertionError("Why didn't we fail fast? There were no neighbours within the boundaries! Don't we auto-compute margins these days?");
      }

      // Add each of the neighbours, weighted according to the portion of the square
      // in proportion to its adjacent area (ex. adjacent corner has low weight).
      for (int idx = 0; idx < dx.length; idx++) {
          if (weights[idx] > 0) {
            // Normalising spreads one full unit of weight over the in-grid cells: with only 3
            // columns, (3,4) and (3,5) drop out, and 0.28 and 0.42 become 0.4 and 0.6.
            double interpWeight = weights[idx] / totalWeight;
            int x = ix + dx[idx];
            int y = iy + dy[idx];
            int cellId = x + y * cols; // row-major cell index
            addCellWeight(cellId, amplitude, interpWeight);
          }
      }
    }
  }

  private void addCellWeight(int cellId, double amplitude, double weight) {
    cellMoments.addObservation(cellId, amplitude, weight);
    observedCellIds.add(cellId);
  }

  @Override
  public boolean evaluate(Point2d location, RssiMapCell output) {
    boolean found = false;
    // Any cell still pending since the last buildResults makes lookups fail, because cellStats
    // would not yet hold its values.
    if (observedCellIds.size() > 0) {
      throw new IllegalStateException("There are uninterpolated observations! This isn't a proper radio map. Please call {@link InMemoryMapResults#doInterpolation}");
    }
    cellCoord.setFromUniversal(location);
    int cellId = cellCoord.toIndex().toFlatIndex(gridShape);
    if (cellId != -1) {
      InterpolationCell cellValue = cellStats.getRaw(cellId);
      if (cellValue != null) {
        cellValue.writeTo(output);
        // A certainty of zero or below is not a hit; the negated test lets a NaN certainty count
        // as found.
        if (!(output.cellCertainty <= 0)) {
          found = true;
        }
      }
    }
    return found;
  }

  public InterpolationResults buildResults(MapBuilderSpec spec) {
    iterpolatedMoments.reset();
    iterpolatedMoments.prevCellId = observedCellIds.size();
    iterpolatedMoments.lastCellId = gridShape.cellCount();
    if (!observedCellIds.isEmpty()) {
      for (int cellId : observedCellIds) {
        // Moves each pending cell's accumulated moments into cellStats so the interpolator sees
        // them.
        cellStats.set(cellId, cellMoments.getCell(cellId));
      }
      // This is evidenceSum / observationCount from the spec; a NaN here, such as from 0/0, stops
      // the build.
      final double EVIDENCE_DECAY = spec.getMeanEvidence();
      if (Double.isNaN(EVIDENCE_DECAY)) {
        throw new IllegalStateException("I'm sorry for using globals to pass parameters around. For now, please initialize them if you're running SLAM. Alternatively, we could un-global them. I will populate them Slam.java");
      }
      // The pending set is passed read-only and then cleared, so the next build handles only newly
      // touched cells and evaluate is allowed again.
      interpolator.interpolateAll(spec.bounds, Collections.unmodifiableSet(observedCellIds), EVIDENCE_DECAY, iterpolatedMoments);
      // The pending cells have now been interpolated.
      observedCellIds.clear();
    }
    return iterpolatedMoments;
  }
}
