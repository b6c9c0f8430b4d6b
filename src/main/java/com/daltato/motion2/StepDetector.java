package com.daltato.motion2;

import com.daltato.geo.magnetic.WalkingState;

import java.util.LinkedList;

public class StepDetector {

  private final LinkedList<Double> verticalAccelWindow = new LinkedList<Double>();
  private final LinkedList<Long> timestampWindow = new LinkedList<Long>();
  private boolean stepDetected;
  long lastPeakNanos;

  private Direction direction = Direction.NONE;

  private int stepCount = 0;
  private double frequency;
  private double stepLength;

  // TODO: adapt the window length depending on signal's spectrum
  public void addSample(long inputTimestampNanos, double verticalAcceleration) {
    verticalAccelWindow.add(Double.valueOf(verticalAcceleration));
    timestampWindow.add(Long.valueOf(inputTimestampNanos));
    // Processing starts once the window spans more than 0.2 s; only one oldest sample is dropped
    // per call, so the list never becomes empty here.
    if (inputTimestampNanos - timestampWindow.getFirst().longValue() > 200000000) { // stepFreq window = 0.2 seconds (about 1 step)
      verticalAccelWindow.remove();
      timestampWindow.remove();
      double mean = mean(verticalAccelWindow);
      // lastPeakNanos starts at 0, so the first frequency is tiny and triggers the reset below.
      double instFrequency = 1e9f / (inputTimestampNanos - lastPeakNanos);
      // Hysteresis: a step counts only on entering UP above 0.5, and the mean must drop below -0.5
      // before the next step can count.
      if (direction != Direction.UP && mean > 0.5) {
        direction = Direction.UP;
        stepCount++;
        frequency = instFrequency;
        lastPeakNanos = inputTimestampNanos;
        stepLength = stepLengthFromFrequency(frequency);
        stepDetected = true;
      } else if (direction != Direction.DOWN && mean < -0.5) {
        direction = Direction.DOWN;
      }
      // reset if time difference between current and last peak is
      // sufficiently high to determine that last peak has been long gone
      // (threshold: 1.1 peaks per second)
      if (instFrequency <= 1.1) {
        frequency = 0.0;
        stepLength = 0.0;
        stepDetected = false;
      }
    }
  }

  private static double mean(LinkedList<Double> values) {
    double total = 0;
    for (double value : values) {
      total += value;
    }
    return total / values.size();
  }

  private static double stepLengthFromFrequency(double frequency) {
    // step length as a power of the step frequency
    return 0.538 * Math.pow(frequency, 1.724);
  }

  public enum Direction { UP, DOWN, NONE }

  public WalkingState getWalkingState() {
    // NONE holds only until the first threshold crossing.
    return direction.equals(Direction.NONE)
        ? WalkingState.UNSPECIFIED
        : stepDetected
            ? WalkingState.WALKING
            : WalkingState.NOT_WALKING;
  }

  public boolean isStepDetected() {
    return stepDetected;
  }
}
