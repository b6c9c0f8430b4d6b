package com.daltato.datarun.config;

/**
 * The localizer model: which motion model and measurements the particle filter runs. Selected by
 * name (valueOf/toString) through the service and the "LocalizerType" parameter; names starting
 * with "SLAM_" also build a radio map as they go.
 */
public enum LocalizerType {
  TIME_PEDOM,
  TIME2D,
  SLAM_TIME2D,
  TIME_PEDOMHEADING,
  PEDOM_COMPASS,
  MULTIPHONE_PEDOM,
  MULTIPHONE_PEDOM_COMPASS,
  MULTIPHONE
}
