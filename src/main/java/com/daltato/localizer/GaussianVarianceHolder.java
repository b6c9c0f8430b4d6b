/*
 * Squares the user touch sigma from the parameters once at construction and keeps it as a fixed
 * variance, so a sigma of 2 gives 4. toString shows the value for logging.
 */
package com.daltato.localizer;

import com.google.common.base.MoreObjects;
import com.daltato.settings.Parameters;

/**
 * Holds the gaussian variance derived from the configured sigma.
 */
public class GaussianVarianceHolder {
    private final double gaussianVariance;

    public GaussianVarianceHolder(Parameters parameters) {
        double gaussianSigma = parameters.getUserTouchSigma();
        this.gaussianVariance = gaussianSigma * gaussianSigma;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("gaussian variance", gaussianVariance)
                .toString();
    }

}
