/*
 * Declares two parallel lists, for values and nanosecond timestamps, plus a NaN-initialised last
 * value; no methods are declared.
 */
package com.daltato.motion2;

import java.util.LinkedList;

public class SampleWindow {
  private final LinkedList<Double> values = new LinkedList<Double>();
  private final LinkedList<Long> timestamps = new LinkedList<Long>();
  private double lastValue = Double.NaN;

}
