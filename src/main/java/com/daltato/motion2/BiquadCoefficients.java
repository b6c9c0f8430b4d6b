package com.daltato.motion2;

public class BiquadCoefficients {
  public double coeffB0;
  public double coeffB1;
  public double coeffA1;
  public double coeffA2;
  private double tanWc;
  private double normalization;
  private final double invQ;
  private final double cutoffHz;


  public BiquadCoefficients(double qFactor, double cutoffFrequency) {
    invQ = 1 / qFactor;
    cutoffHz = cutoffFrequency;
  }

  /**
   * The prewarp tan(pi * cutoffHz * dT) grows without bound as dT nears 1 / (2 * cutoffHz), which
   * is 0.33 s at 1.5 Hz, so a longer gap is filtered as a gap of 0.45 / cutoffHz.
   */
  public void update(double dT) {
    tanWc = Math.tan(Math.PI * cutoffHz * Math.min(dT, 0.45 / cutoffHz));
    normalization = 1 / (tanWc * tanWc + tanWc * invQ + 1);
    coeffB0 = tanWc * tanWc * normalization;
    coeffB1 = 2 * coeffB0;
    coeffA1 = 2 * (tanWc * tanWc - 1) * normalization;
    coeffA2 = (tanWc * tanWc - tanWc * invQ + 1) * normalization;
  }

}
