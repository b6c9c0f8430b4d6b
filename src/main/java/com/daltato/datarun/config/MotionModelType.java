package com.daltato.datarun.config;

/**
 * The motion model named in the parameters.
 */
public enum MotionModelType {
  STRAIGHTLINE
}
