package com.daltato.inertial;

/**
 * Inertial state held by LocalizerIoWrapper. The wrapper only creates it; gravity, linear
 * acceleration and heading are filtered by motion2.HeadingEstimator.
 */
public class InertialFilter {
}
