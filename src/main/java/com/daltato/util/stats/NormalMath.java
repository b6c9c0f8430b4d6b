package com.daltato.util.stats;

/**
 * Collection of some functions we sometimes need from stats.
 */
public class NormalMath {
    private NormalMath() {}
    /**
     * Standard normal CDF, approximated by a logistic function.
     */
    public static double normalCdf(double z)  {
        // Uses the symmetry Phi(-z) = 1 - Phi(z).
        if (z < 0) return 1.0 - normalCdf(-z);

        double y = 0.7988 * z * (0.04417 * z * z + 1.0);

        double expn2y = Math.exp(-2 * y);
        // For z = 1, y is about 0.834 and 1 / (e^-1.668 + 1) is about 0.841. For z = 0 the result
        // is 0.5.
        return 1 / (expn2y + 1.0);
    }

    /**
     * Rational approximation used by normalQuantile.
     */
    private static double rationalTail(double t) {
        // t = sqrt(-2 ln q) for a tail probability q <= 0.5. Returns the positive quantile of that
        // tail.
        return t - (2.515517 + t * (0.802853 + 0.010328 * t))
                / (1 + t * (1.432788 + t * (0.189269 + t * 0.001308)));
    }

    /**
     * Inverse of the standard normal CDF.
     */
    public static double normalQuantile(double p)  {
        if (p <= 0.0) return Double.NEGATIVE_INFINITY;
        if (p >= 1.0) return Double.POSITIVE_INFINITY;
        // p = 0.975 gives about 1.96 and p = 0.5 gives about 0. NaN input returns NaN.
        return p < 0.5 ? -1.0 * rationalTail(Math.sqrt(-2.0 * Math.log(p)))
                : rationalTail(Math.sqrt(-2.0 * Math.log(1.0 - p)));
    }
	
	
	/**
     * Half of the second raw moment of the amplitude samples.
     */
    public static double rayleighMean(MathUtil.SampleMoments amplitudeValues) {
        // Computes (variance + mean^2) / 2. Mean 1 and second central moment 1 give 1.0.
        return ((amplitudeValues.secondCentralMoment + amplitudeValues.sampleMean * amplitudeValues.sampleMean) / 2.0);
    }
}
