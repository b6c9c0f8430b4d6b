package com.daltato.motion2;

import static org.junit.Assert.assertEquals;

import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.geo.magnetic.WalkingState;

import org.junit.Test;

public class StepDetectorTest {
  @Test
  public void countsStepsOfCleanWalkingSignal() {
    // A phone lying flat, bobbing at 2 steps per second for 10 s, then still for 2 s; 50 Hz
    // samples go the way the wrapper sends them: accelerometer, gravity projection, detector.
    HeadingEstimator heading = new HeadingEstimator();
    StepDetector detector = new StepDetector();
    int steps = 0;
    for (int i = 1; i <= 600; i++) {
      long t = i * 20000000L;
      double bob = i <= 500 ? 3 * Math.sin(2 * Math.PI * 2 * t * 1e-9) : 0;
      heading.onAccelerometer(new SensorMeasurement(0, 0, 9.81 + bob, t));
      long lastPeak = detector.lastPeakNanos;
      detector.addSample(t, heading.gravityProjection());
      steps += detector.lastPeakNanos != lastPeak ? 1 : 0;
      if (i == 500) {
        assertEquals(WalkingState.WALKING, detector.getWalkingState());
      }
    }
    assertEquals(20, steps);
    assertEquals(WalkingState.NOT_WALKING, detector.getWalkingState());
  }
}
