package com.daltato.datarun.config;

/**
 * What a radio map does with wifi measurements: look them up in the map, add them to the map as
 * observations, both, or neither.
 */
public enum ObservationMode {
  NONE,
  LOOKUP_ONLY,
  OBSERVATION_ONLY,
  LOOKUP_AND_OBSERVATIONS
}
