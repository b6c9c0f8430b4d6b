/*
 * Fills unobserved cells of a row-major grid by repeated nearest-neighbor averaging that spreads
 * outward from observed cells. interpolateAll seeds a frontier with the four neighbors of each
 * observed cell. It then runs passes in which a CellUpdater recomputes each frontier cell in place
 * from its non-null neighbors, checks that the cell's certainty did not drop, and queues the
 * neighbors of any cell whose values still moved. Cells store an inverse mean, an inverse standard
 * deviation and a certainty that falls by evidenceDecay per step away from observed data. The run
 * ends when a pass leaves the frontier empty.
 */
package com.daltato.interp;

import com.daltato.navigation.GridFrame;
import com.daltato.geo.fixedpoint.RssiMapCell;
import com.daltato.stats.ObservationStats;
import com.daltato.util.IntegerSet;
import com.daltato.util.stats.DecibelConversions;
import com.daltato.util.stats.MathUtil;
import com.daltato.util.stats.NormalMath;

import java.util.Set;

/**
 * The generic code for nearest-neighbor interpolation, broken up into statics and final classes.
 */
public final class CellInterpolator {
    /**
     * Shared across the package; emptyAccumulator is seeded from the fields of this freshly
     * constructed stats object, so both start from the same state.
     */
    static final ObservationStats emptyMoments = new ObservationStats();
    static final MathUtil.MomentAccumulator emptyAccumulator = new MathUtil.MomentAccumulator().copyFrom(emptyMoments);

    private CellInterpolator() {}

    /**
     * NxM grid interpolator.
     *
     * Keeps track of nulls for us, so we don't have to take care of the index conversions ourselves.
     */
    static final class GridInterpolator {
        /**
         * Flat row-major storage where index = x + width*y; entries are null until a cell first
         * gets a value.
         */
        private final CellStatsArray cells;
        private final GridFrame.ArrayDims dims;
        private final int width;
        private final int height;

        public GridInterpolator(CellStatsArray cells, GridFrame.ArrayDims dims) {
            this.cells = cells;
            this.dims = dims;
            width = dims.cols;
            height = dims.rows;
        }

        /**
         * Averages invSampleMean and invStdDev over the non-null neighbors only, so absent
         * neighbors do not pull the values toward zero. Certainty is the best neighbor certainty
         * minus evidenceDecay; for example, neighbors at 1.0 and 0.6 with decay 0.1 give max(0.9,
         * 0.5) = 0.9. Because inverses are averaged, the resulting sample mean is the harmonic
         * mean of the neighbor means.
         */
        private void interpolateCell(
                int outputIdx, double evidenceDecay,
                int[] neighbors) {
            double m = 0.0;
            double s = 0.0;
            double mapCertainty = 0.0;
            int count = 0;

            for (int neighborIdx : neighbors) {
                if (neighborIdx == -1) continue;

                InterpolationCell neighbor = cells.getRaw(neighborIdx);
                if (neighbor == null) continue;

                count += 1;
                m += neighbor.invSampleMean;
                s += neighbor.invStdDev;
                mapCertainty = Math.max(mapCertainty, neighbor.mapCertainty - evidenceDecay);
            }

            // No usable neighbor, or certainty decayed to zero: a still-null cell stays null,
            // which is how the fill stops at the decay radius. A cell that already exists raises
            // instead of being cleared.
            if (count == 0 || mapCertainty <= 0.0) {
                if (cells.getRaw(outputIdx) == null) {
                    return; // no change
                } else {
                    throw new RuntimeException("This shouldn't happen to any cell that isn't null to start with. We also have a sanity check for this in {@link RayleighInterpolation.InterpolationCell#converged}");
                }
            }

            // getOrCompute supplies the cell on first reach, so a cell becomes non-null only once
            // some neighbor carries positive certainty.
            InterpolationCell output = cells.getOrCompute(outputIdx);
            output.invSampleMean = (m / (double) count);
            output.invStdDev = (s / (double) count);
            output.mapCertainty = mapCertainty;
        }

        /**
         * Builds a dump of each neighbor with its grid coordinates, plus the before and after
         * values, and then always throws AssertionError, so calling it ends the run.
         */
        private void reportNonConvergence(InterpolationCell oldValues, int idx, int[] neighbors, long operations, boolean converged) {
            InterpolationCell newValues = cells.getRaw(idx);
            StringBuilder debug = new StringBuilder();
            debug.append("After " + operations + " interpolations\n");
            for (int nId : neighbors) {
                if (nId == -1) {
                    debug.append("-1\n@");
                } else {
                    debug.append(cells.getRaw(nId));
                    debug.append("//" + nId + " x=" + (nId % width) + " y=" + (nId / width));
                    debug.append("@");
                }
            }
            debug.append(oldValues);
            debug.append("   -->  ");
            if (newValues == null) {
                debug.append("NULL.");
            } else {
                debug.append(newValues);
            }
            debug.append("\n Converging? ");
            debug.append(converged);

            throw new AssertionError(debug.toString());
        }

        /**
         * Returns -1 for any off-grid coordinate; the x range check stops x+1 at the right edge
         * from wrapping onto the next row.
         */
        public int cellIndex(int xIdx, int yIdx) {
            return (xIdx < 0 || xIdx >= width) || (yIdx < 0 || yIdx >= height)
                    ? -1
                    : xIdx + width*yIdx;
        }

        /**
         * Example with width 4: cell 5 is x=1, y=1, giving 6, 4, 9, 1; cell 3 (x=3, y=0) gives -1,
         * 2, 7, -1. Callers must skip the -1 entries.
         */
        private int[] neighborIds(int cellId) {
            int xIdx = cellId % width;
            int yIdx = cellId / width;
            return new int[]{
                    cellIndex(xIdx + 1, yIdx),
                    cellIndex(xIdx - 1, yIdx),
                    cellIndex(xIdx, yIdx + 1),
                    cellIndex(xIdx, yIdx - 1)
            };
        }

        /**
         * The returned set can include -1 and observed cells; interpolateAll skips the former and
         * CellUpdater skips the latter. Every id passed in must hold an observed cell, or
         * AssertionError is thrown.
         */
        public Set<Integer> expandFrontier(Set<Integer> observedCells) {
            Set<Integer> cellsToInterpolate = new IntegerSet(cells.size());
            for (int cellId : observedCells) {
                if (!cells.getRaw(cellId).isObserved()) {
                    // Not a strict assert!
                    throw new AssertionError("Are you sure you know what you're doing? This isn't a strict assert, so you can remove it if you want to.");
                }

                for (int idx : neighborIds(cellId)) {
                    cellsToInterpolate.add(idx);
                }
            }
            return cellsToInterpolate;
        }

        /**
         * Interpolate all cells in the grid to meet observed cells.
         */
        public void interpolateAll(
                double convergenceEps, Set<Integer> observedCells, double evidenceDecay,
                InterpolationResults resultsOut) {
            Set<Integer> cellsToInterpolate = expandFrontier(observedCells);
            // Each pass updates cells in place, so a cell visited later in a pass already sees
            // neighbors changed earlier in it, in the set's iteration order. The loop ends only
            // when a pass queues nothing, or when reportIfStuck throws.
            while (!cellsToInterpolate.isEmpty()) {
                // iterations counts passes, while operations, bumped once per unobserved cell
                // visited, counts individual updates.
                resultsOut.iterations += 1;
                Set<Integer> cellsToInterpolateNext = new IntegerSet(cells.size());
                for (int cellId : cellsToInterpolate) {
                    if (cellId == -1) {
                        continue;
                    }
                    new CellUpdater(cellId, evidenceDecay, resultsOut, convergenceEps, cellsToInterpolateNext).update();
                }
                cellsToInterpolate = cellsToInterpolateNext;
            }
        }

        /**
         * One-shot helper per cell and pass; it reaches the grid through the outer instance and
         * writes into that pass's next frontier and the shared results.
         */
        private class CellUpdater {
            private final int cellId;
            private final double convergenceEps;
            private final double evidenceDecay;
            private final InterpolationResults results;
            private final Set<Integer> nextFrontier;

            public CellUpdater(int cellId, double evidenceDecay, InterpolationResults resultsOut, double convergenceEps, Set<Integer> cellsToInterpolateNextOut) {
                this.cellId = cellId;
                this.convergenceEps = convergenceEps;
                this.evidenceDecay = evidenceDecay;
                this.results = resultsOut;
                this.nextFrontier = cellsToInterpolateNextOut;
            }

            /**
             * Order matters: the snapshot must precede interpolateCell, which writes the cell,
             * because both later checks compare against it.
             */
            public void update() {
                int[] neighbors = collectNeighbors();
                if (neighbors == null) return;

                final InterpolationCell oldValue = snapshotOld();

                GridInterpolator.this.interpolateCell(cellId, evidenceDecay, neighbors);

                checkMonotonic(oldValue, neighbors);

                commitAndTrack(oldValue, neighbors);
            }

            private int[] collectNeighbors() {
                InterpolationCell cell = cells.getRaw(cellId);
                // Observed cells (certainty exactly 1.0) are fixed inputs and are never rewritten;
                // returning null also keeps them out of the operation count.
                if (cell != null && cell.isObserved())
                    return null;

                results.operations += 1;
                return neighborIds(cellId);
            }

            private InterpolationCell snapshotOld() {
                InterpolationCell cell = cells.getRaw(cellId);
                // A null old value marks a cell first reached by this update; the copy preserves
                // the pre-update numbers for the comparisons that follow.
                InterpolationCell oldValue = null;
                if (cell != null) {
                    oldValue = new InterpolationCell();
                    oldValue.copyFrom(cell);
                }
                return oldValue;
            }

            private void checkMonotonic(InterpolationCell oldValue, int[] neighbors) {
                InterpolationCell cell = cells.getRaw(cellId);
                // Certainty must not fall between updates; a drop prints the cell, its old value
                // and each neighbor, then throws.
                if (oldValue != null && cell.mapCertainty < oldValue.mapCertainty) {
                    System.out.println("========== " + cellId + " ==========");
                    System.out.println("FROM:" + oldValue);
                    System.out.println("TO:  " + cell);
                    for (int i : neighbors) {
                        System.out.println(i + " x=" + (i % width) + " y=" + (i / width));
                        if (i != -1) {
                            System.out.println(cells.getRaw(i));
                        }
                    }
                    throw new RuntimeException("You can't DECREASE your mapcertainty, can you?");
                }
            }

            private void commitAndTrack(InterpolationCell oldValue, int[] neighbors) {
                InterpolationCell cell = cells.getRaw(cellId);

                boolean cellIsConverged;
                try {
                    // An unconverged cell re-queues all four neighbors, including any -1, so that
                    // changes keep propagating; the cell itself returns only if some neighbor
                    // queues it. Ids added to unconverged are not removed anywhere in this class
                    // before reset.
                    cellIsConverged = InterpolationCell.isConverged(oldValue, cell, convergenceEps);
                    if (!cellIsConverged) {
                        for (int idx : neighbors) {
                            nextFrontier.add(idx);
                        }
                        results.unconverged.add(cellId);
                    }
                } catch (RuntimeException e) {
                    System.out.println(e);
                    e.printStackTrace();
                    System.out.println("For debugging: =====");
                    for (int i : neighbors) {
                        System.out.println(i);
                        if (i != -1) {
                            System.out.println(cells.getRaw(i));
                        }
                    }
                    throw e;
                }

                reportIfStuck(oldValue, neighbors, cellIsConverged);

            }

            private void reportIfStuck(InterpolationCell oldValue, int[] neighbors, boolean cellIsConverged) {
                InterpolationCell cell = cells.getRaw(cellId);
                // Hard cap of five million updates across the whole run, counted in results rather
                // than per cell; exceeding it, or hitting a degenerate cell, ends the run through
                // reportNonConvergence.
                boolean cellIsNotConverging = results.operations > 5000000;
                boolean cellIsDegenerate = cell != null && cell.isDegenerate();
                if (cellIsDegenerate || cellIsNotConverging) {
                    reportNonConvergence(oldValue, cellId, neighbors, results.operations, cellIsConverged);
                }
            }
        }
    }

    /**
     * Stores the inverses of the mean and standard deviation, so an observed cell with zero
     * variance holds an infinite invStdDev.
     */
    public static final class InterpolationCell {
        private double mapCertainty;
        private double invSampleMean;
        private double invStdDev;

        InterpolationCell() { }

        private void copyFrom(InterpolationCell copy) {
            invSampleMean = copy.invSampleMean;
            invStdDev = copy.invStdDev;
            mapCertainty = copy.mapCertainty;
        }

        /**
         * Only for observed cells: certainty is set to exactly 1.0, the marker that isObserved
         * tests. Zero total weight is rejected because mean() would then be 0/0.
         */
        public InterpolationCell(MathUtil.MomentAccumulator sufficientStatistics) {
            if (sufficientStatistics.totalWeight() == 0.0) {
                throw new IllegalArgumentException("This constructor is only for 'observed' cells. For interpolated cells please use {@link RayleighInterpolation#interpolateTo}.");
            }
            mapCertainty = 1.0;
            invSampleMean = 1.0 / sufficientStatistics.mean();
            invStdDev = 1.0 / Math.sqrt(sufficientStatistics.variance());
        }

        public boolean isObserved() {
            return mapCertainty == 1.0;
        }

        /**
         * Inverts back: sampleMean = 1/invSampleMean and secondCentralMoment = 1/invStdDev², which
         * is the variance; sampleCount is left at 0.
         */
        public MathUtil.SampleMoments toMoments() {
            MathUtil.SampleMoments result = new MathUtil.SampleMoments();
            result.sampleMean = 1.0 / invSampleMean;
            result.secondCentralMoment = 1.0 / (invStdDev * invStdDev);
            result.sampleCount = 0;
            return result;
        }

        public void writeTo(RssiMapCell output) {
            output.cellCertainty = mapCertainty;
            // Example: invSampleMean 500 and invStdDev 1000 give mean 0.002 and variance 1e-6, so
            // rayleighMean is (1e-6 + 4e-6)/2 = 2.5e-6 W, about -26.02 dBm.
            output.rayleighModeDbm = DecibelConversions.wattsToDbm(NormalMath.rayleighMean(this.toMoments()));
        }

        private static boolean isConverged(InterpolationCell oldValues, InterpolationCell newValues, double convergenceEps) {
            // A cell that stays null counts as converged, but a null cell that becomes non-null
            // does not, so newly reached cells always queue their neighbors.
            if (oldValues == null) return newValues == null;
            if (newValues == null) {
                throw new RuntimeException("Is this possible? How did this happen? " + oldValues + " became " + newValues);
            }


            // For positive values, smaller over larger lies in (0, 1]; for example, 0.50 against
            // 0.52 gives about 0.962, which passes an eps of 0.95.
            double amplitudeRatioM = (
                    Math.min(oldValues.invSampleMean, newValues.invSampleMean) /
                            Math.max(oldValues.invSampleMean, newValues.invSampleMean));

            double amplitudeRatioS;
            // Two infinite values (zero-variance cells) would give Infinity/Infinity = NaN, which
            // fails any comparison, so the ratio is set to 1.0.
            if (Double.isInfinite(oldValues.invStdDev) && Double.isInfinite(newValues.invStdDev)) {
                amplitudeRatioS = 1.0;
            } else {
                amplitudeRatioS = (
                        Math.min(oldValues.invStdDev, newValues.invStdDev) /
                                Math.max(oldValues.invStdDev, newValues.invStdDev));
            }

            // Certainty must also match exactly; since it only rises, a cell stays unconverged
            // while a higher-certainty path is still reaching it.
            return amplitudeRatioM > convergenceEps &&
                    amplitudeRatioS > convergenceEps &&
                    oldValues.mapCertainty == newValues.mapCertainty;
        }

        /**
         * A zero or NaN inverse stands for an infinite or undefined mean or deviation, which
         * toMoments cannot turn into finite moments.
         */
        private boolean isDegenerate() {
            return Double.isNaN(invSampleMean) || invSampleMean == 0.0 ||
                    Double.isNaN(invStdDev) || invStdDev == 0.0;
        }

        // This prints a Java object of the interpolation cell.
        @Override
        public String toString() {
            MathUtil.SampleMoments toConstruct = this.toMoments();

            return "MathUtil.CentralMoments a = new MathUtil.CentralMoments(); a.sampleMean = " + toConstruct.sampleMean +
                    "; a.secondCentralMoment = " + toConstruct.secondCentralMoment + "; InterpolationCell cell = new InterpolationCell(a)" +
                    "// mapCertainty=" + mapCertainty +
                    " observed = " + this.isObserved() + "\n";
        }
    }

    /**
     * Counters shared by all updaters in one interpolateAll run; reset clears them for reuse
     * without reallocating the unconverged set.
     */
    final static class InterpolationResults {
        public int lastCellId = -1;
        public int prevCellId = -1;
        public long operations = 0;
        public long iterations = 0;
        public final Set<Integer> unconverged;

        public InterpolationResults(int numCells) {
            unconverged = new IntegerSet(numCells);
        }

        public void reset() {
            lastCellId = -1;
            prevCellId = -1;
            operations = 0;
            iterations = 0;
            unconverged.clear();
        }
    }
}
