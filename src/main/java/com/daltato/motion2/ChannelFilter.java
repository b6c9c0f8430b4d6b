/*
 * Runs one signal through two second-order IIR stages in series. Both stages read the same
 * BiquadCoefficients object, so updating those coefficients retunes both stages at once.
 */
package com.daltato.motion2;

public class ChannelFilter {
  private final BiquadState firstState;
  private final BiquadState secondState;

  public ChannelFilter(BiquadCoefficients coefficients) {
    firstState = new BiquadState(coefficients);
    secondState = new BiquadState(coefficients);
  }

  public double prime(double x) {
    firstState.prime(x);
    secondState.prime(x);
    return x;
  }

  public double filter(double x) {
    return secondState.filter(firstState.filter(x));
  }

  private class BiquadState {

    private final BiquadCoefficients coefficients;
    private double lastInput;
    private double secondLastInput;
    private double lastOutput;
    private double secondLastOutput;

    public BiquadState(BiquadCoefficients coefficients) {
      this.coefficients = coefficients;
    }

    /**
     * Fills all four history slots with x. The coefficients give unity gain at a constant input
     * (4*b0 - a1 - a2 = 1), so filtering x again afterwards returns exactly x.
     */
    public double prime(double x) {
      secondLastInput = x;
      lastInput = x;
      secondLastOutput = x;
      lastOutput = x;
      return x;
    }

    public double filter(double x) {
      // The current input and the input from two steps back share coeffB0, so the numerator
      // weights are b0, b1, b0.
      double output = (secondLastInput + x) * coefficients.coeffB0
          + lastInput * coefficients.coeffB1
          - lastOutput * coefficients.coeffA1
          - secondLastOutput * coefficients.coeffA2;
      secondLastInput = lastInput;
      secondLastOutput = lastOutput;
      lastInput = x;
      lastOutput = output;
      return output;
    }
  }
}
