/*
 * Collects static numeric helpers for angle wrapping, in-place shuffling, exponential moving
 * averages, power-of-two rounding and exact-match assertions. MomentAccumulator keeps weighted
 * running sums in an ObservationStats and derives the mean and the biased or unbiased variance
 * from them on demand. addMoments merges two such sum sets field by field, and SampleMoments
 * carries a mean and second central moment as plain fields.
 */
package com.daltato.util.stats;

import com.daltato.stats.ObservationStats;

import java.util.Random;

public final class MathUtil {
    private MathUtil() { }

    public static ObservationStats addMoments(ObservationStats a, ObservationStats b) {
        ObservationStats result = new ObservationStats();
        result.sum = a.sum + b.sum;
        result.sumWeights = a.sumWeights + b.sumWeights;
        result.sumSquared = a.sumSquared + b.sumSquared;
        result.sumSquaredWeights = a.sumSquaredWeights + b.sumSquaredWeights;
        return result;
    }
    
    /**
     * Java % keeps the dividend's sign, leaving a value in (-2π, 2π) that at most one shift brings
     * into range; for example, -4 % 2π = -4, which is below -π, so it becomes about 2.283.
     */
    public static double wrapAngle(double unwrappedRadians) {
        // Wraps an angle into [-pi, pi]
        double wrappedRadians = unwrappedRadians % (2 * Math.PI);

        if (wrappedRadians > Math.PI) {
            wrappedRadians -= 2 * Math.PI;
        }

        if (wrappedRadians < -Math.PI) {
            wrappedRadians += 2 * Math.PI;
        }

        return wrappedRadians;
    }

    public static <T> void shuffle(T[] objects, Random rand) {
        // Fisher-Yates shuffle
        for (int i = 0; i < objects.length; i++) {
            // j is drawn from [i, length-1], so each position is filled from the elements not yet
            // placed, including the element already there.
            int j = rand.nextInt(objects.length - i) + i;
            T temp = objects[i];
            objects[i] = objects[j];
            objects[j] = temp;
        }

    }

    /**
     * Exponential moving average coefficient for 'n' samples.
     */
    public static double emaAlphaFor(double sampleCount) {
        // Example: 9 samples give 2/10 = 0.2, and updateEma(10, 20, 0.2) = 8 + 4 = 12.
        return 2.0 / (1 + sampleCount);
    }

    public static double updateEma(double oldEma, double newValue, double emaAlpha) {
        return (1.0 - emaAlpha) * oldEma + newValue * emaAlpha;
    }

    /**
     * Examples: 5 gives m=4, smeared to 7, so 8; 8 gives m=7, so 8, which keeps exact powers
     * unchanged; 1 gives 1; 0 gives m=-1, so 0; inputs above 2^30 overflow to Integer.MIN_VALUE.
     */
    public static int nextPowerOfTwo(int x) {
        // Rounds up to a power of two by smearing the highest set bit of x-1
        // into all lower bits and adding one.
        int m = x-1;
        m |= (m >> 1);
        m |= (m >> 2);
        m |= (m >> 4);
        m |= (m >> 8);
        m |= (m >> 16);
        return m+1;
    }

    /**
     * Holds weighted running sums, with mean and variances computed on demand; with zero total
     * weight, mean() is 0/0 = NaN.
     */
    public static class MomentAccumulator {
        private final ObservationStats moments = new ObservationStats();

        public MomentAccumulator copy() {
            MomentAccumulator result = new MomentAccumulator();
            result.copyFrom(moments);
            return result;
        }

        /**
         * Returns this so that construction and copying can be chained in one expression.
         */
        public MomentAccumulator copyFrom(ObservationStats src) {
            moments.sumWeights = src.sumWeights;
            moments.sum = src.sum;
            moments.sumSquared = src.sumSquared;
            moments.sumSquaredWeights = src.sumSquaredWeights;
            return this;
        }

        public ObservationStats toCentralMoments() {
            return moments.deepCopy();
        }

        public void add(double value, double weight) {
            moments.sum += value * weight;
            moments.sumSquared += value * value * weight;
            moments.sumWeights += weight;
            moments.sumSquaredWeights += weight * weight;

            // With nonnegative weights, sumSquared cannot drop below zero; a negative value raises
            // AssertionError.
            if (moments.sumSquared < 0.0) {
                throw new AssertionError("Impossible: MathUtil.EffectiveCentralMoments");
            }
        }

        public double totalWeight() {
            return moments.sumWeights;
        }

        public double mean() {
            return moments.sum / moments.sumWeights;
        }

        public double variance() {
            double mean = this.mean();
            // Biased variance E[x²] - mean²; cancellation can leave it slightly negative, hence
            // the clamp.
            double variance = moments.sumSquared / moments.sumWeights - mean * mean;
            if (variance < 0.0) {
                variance = 0.0; // Clamp small negatives from rounding.
            }
            return variance;
        }

        public double unbiasedVariance() {
            // Scales the biased variance by 1 / (1 - sum(w^2) / sum(w)^2).
            double unbiasFactor = 1.0 / (1.0 - moments.sumSquaredWeights / moments.sumWeights / moments.sumWeights);
            return this.variance() * unbiasFactor;
        }
    }


    /**
     * Sample count, mean and second central moment of a set of samples.
     */
    public static class SampleMoments {
        public int sampleCount = 0;
        public double sampleMean = 0.0;

        /**
         * Second central moment.
         */
        public double secondCentralMoment = 0.0;
    }

    /**
     * The comparison is exact ==, with NaN matching only NaN.
     */
    public static void assertClose(String message, double expected, double actual) {
        if (Double.isNaN(expected)) {
            // NaN is treated as equal to NaN.
            assertTrue(message, Double.isNaN(actual));
        } else {
            assertTrue(message, expected == actual);
        }
    }

    private static void assertTrue(String message, boolean expression) {
        if (!expression) {
            throw new AssertionError(message);
        }
    }
}
