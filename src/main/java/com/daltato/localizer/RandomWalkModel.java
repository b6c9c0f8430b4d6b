/*
 * Samples the distance walked in dt seconds as a Laplace variable. Its mean is 1.22·dt and its
 * standard deviation walkSigmaScale·dt, both linear in dt, so dt 2 centers on 2.44. The class only
 * has static methods and uses no state but the caller's Random.
 */
package com.daltato.localizer;

import java.util.Random;

public final class RandomWalkModel {
    // spread of the walked distance per second
    private static final double walkSigmaScale = Math.sqrt(2) * 0.43 / Math.log(4);

    private RandomWalkModel() {

    }

    public static double sampleWalk(double dt, Random rand) {
        double walkDistanceMean = dt * 1.22;
        double walkDistanceSigma = dt * walkSigmaScale;
        return sampleLaplace(rand, walkDistanceSigma) + walkDistanceMean;
    }

    private static double sampleLaplace(Random rand, double stdev) {
        // zero-mean Laplace sample with the given standard deviation, by inverse CDF
        final double sample;
        // A dt of 0 gives a zero sigma and skips the draw.
        if (stdev == 0.0) {
            sample = 0.0;
        } else {
            // A Laplace variable with scale b has variance 2b², so b = stdev/√2.
            double scale = stdev / Math.sqrt(2);
            double uniform = rand.nextDouble() - 0.5;
            double logTerm = Math.log(1 - 2 * Math.abs(uniform));
            // uniform is −0.5 when nextDouble returns 0, making log(0) infinite; that draw yields
            // 0.
            if (Double.isInfinite(logTerm)) {
                sample = 0.0;
            } else {
                sample = -scale * Math.signum(uniform) * logTerm;
            }
        }
        return sample;
    }

}
