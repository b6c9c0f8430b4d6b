/*
 * Holds one private double initialised to NaN; the class declares no methods.
 */
package com.daltato.motion2;

public class Placeholder {
  private double value = Double.NaN;
}
