/*
 * Groups optional start-up data for a floor: a SLAM state and map-builder spec in
 * SlamInitialization, plus an initial pose sample, all public and possibly null.
 */
package com.daltato.floor2;

import com.daltato.navigation.TrackBuffer.Sample;
import com.daltato.interp.SlamState;
import com.daltato.interp.SlamSpecs.MapBuilderSpec;

/**
 * Optional initialization parameters.
 *
 */
public final class FloorInitialization {
    public static class SlamInitialization {
        public SlamState slamConfig;
        public MapBuilderSpec slamMap;

        /**
         * Checks only slamConfig; a non-null slamMap alone still gives false.
         */
        public boolean hasSlamConfig() {
            return slamConfig != null;
        }
    }

    public SlamInitialization slam;
    public Sample initialPose;
}
