/*
 * Holds the public, mutable parameters handed to the map builders.
 */
package com.daltato.interp;

import com.daltato.datarun.config.ObservationMode;

public final class SlamSpecs {

  public static final class MapBuilderSpec {
    /**
     * Whether observations are added to the map.
     */
    public ObservationMode mode;
    /**
     * Also used as the cell size of per-AP maps.
     */
    public double evidenceSum;
    public double bounds;
    public double observationCount;

    public boolean isObservationEnabled() {
      boolean enabled;
      // A null mode makes the switch throw NullPointerException, and any mode not listed reaches
      // the default and throws.
      switch (mode) {
        case LOOKUP_AND_OBSERVATIONS:
        case OBSERVATION_ONLY:
          enabled = true;
          break;
        case NONE:
        case LOOKUP_ONLY:
          enabled = false;
          break;
        default:
          throw new UnsupportedOperationException("Please implement " + mode);
      }
      return enabled;
    }

    public double getMeanEvidence() {
      // With observationCount at zero this gives infinity, or NaN when evidenceSum is also zero;
      // buildResults rejects only the NaN case.
      return evidenceSum / observationCount;
    }
  }
}
