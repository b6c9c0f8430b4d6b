/*
 * Turns the dB gap between a measured power and a Rayleigh mode into a probability mass: the
 * difference of two exponentials of the power ratio, scaled by dbScale one way and then the other.
 */
package com.daltato.interp;

import com.daltato.util.stats.DecibelConversions;

public class CellProbability {
  private static final double dbScale = Math.pow(10, 1.0 / 20.0);

  /**
   * Gives per-point probability (mass)
   */
  @SuppressWarnings("UnnecessaryLocalVariable")
  public static double cellProbability(double rayleighModeDbm, double measurementPowerDbmCenter) {
    double powerRatio = DecibelConversions.dbToRatio(measurementPowerDbmCenter - rayleighModeDbm);
    double exponentB = -0.5 * powerRatio * dbScale;
    double exponentA = -0.5 * powerRatio / dbScale;
    double cellProbability = Math.exp(exponentA) - Math.exp(exponentB);
    return cellProbability;
  }
}
