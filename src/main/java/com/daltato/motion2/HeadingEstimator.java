/*
 * Turns accelerometer and magnetometer callbacks into a heading estimate. Each accelerometer
 * sample is low-pass filtered per axis. The filtered vector, negated and scaled to unit length,
 * becomes the gravity direction, and the raw sample minus the filtered vector becomes the linear
 * acceleration. Magnetometer samples are stored unfiltered. headingMeasurement splits the latest
 * field into rightward and forward parts relative to gravity, and predictHeading rotates them by a
 * regional reference into a HeadingDistribution.
 */
package com.daltato.motion2;

import com.daltato.datarun.model.Point2d;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.geo.magnetic.MagneticNorthLocal;
import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.localizer.LocalizerInputEvent;

import java.util.Random;

public class HeadingEstimator extends LocalizerInputEvent {

  /* Required filters */
  private final AccelLowPass accelFilter = new AccelLowPass();
  /**
   * Receives the raw sample minus the filtered one, not minus the unit gravity vector.
   */
  private final LinearAcceleration linearAccel = new LinearAcceleration();
  /* calculated gravity vector */
  private final double[] gravity = new double[3];
  /* measured magnetic field vector */
  private final double[] magneticField = new double[3];

 /**
  * The filter must run first so that linearAccel and gravity both use this sample's filtered
  * value.
  */
 @Override
  public void onAccelerometer(SensorMeasurement accel) {
   accelFilter.update(accel);
   linearAccel.update(accel, accelFilter.filtered);
   negateAndNormalize(accelFilter.filtered, gravity);
  }

  @Override
  public void onMagnetometer(SensorMeasurement mag) {
    magneticField[0] = mag.x;
    magneticField[1] = mag.y;
    magneticField[2] = mag.z;
  }

  /**
   * Until an accelerometer sample arrives, gravity is all zeros, so forwardLength is 0 and this
   * returns null.
   */
  public MagneticNorthLocal headingMeasurement() {
    double gy = gravity[1];
    double gz = gravity[2];
    double forwardLength = Math.hypot(gz, gy);
    MagneticNorthLocal result;
    if (Math.abs(forwardLength) < Math.ulp(1.0)) { // devicePitch is undefined straight up or down
      result = null;
    } else {
      // This is the field's component along (0, -gz, gy) normalised, the forward direction
      // perpendicular to gravity in the device y-z plane. For example, gravity (0, 0, -1) gives
      // forward = magneticField[1].
      double magneticNorthForwardComponent
          = (0 * magneticField[0] - magneticField[1] * gz + magneticField[2] * gy) /
          Math.hypot(gz, gy);
      double magneticNorthRightwardComponent = magneticField[0];
      result = new MagneticNorthLocal(magneticNorthRightwardComponent, magneticNorthForwardComponent);
    }
    return result;
  }

  public HeadingDistribution predictHeading(MagneticFieldReference regionCharacteristics) {
    MagneticNorthLocal measurement = headingMeasurement();
    // A missing measurement or missing region both give the uniform unknown heading.
    return measurement == null || regionCharacteristics == null ? unknownHeading()
        : new NorthRotation(measurement).rotate(regionCharacteristics);
  }

  /**
   * Return the dot product of the most recently computed linear acceleration with the most recently computed gravity
   */
  public double gravityProjection() {
    // The dot product with unit gravity gives the signed length of linear acceleration along the
    // gravity direction. It is 0 before any accelerometer sample.
    double[] accelVsGravity = linearAccel.acceleration;
    return accelVsGravity[0] * gravity[0] + accelVsGravity[1] * gravity[1] + accelVsGravity[2] * gravity[2];
  }



  ////////////////////////////////////////////////////////////////////////////////
  // Helper Classes
  ////////////////////////////////////////////////////////////////////////////////

  private static void negateAndNormalize(double[] input, double[] output) {
    // A zero input vector makes every output component NaN.
    double magnitude = Math.sqrt(input[0] * input[0] + input[1] * input[1] + input[2] * input[2]);

    output[0] = -input[0] / magnitude;
    output[1] = -input[1] / magnitude;
    output[2] = -input[2] / magnitude;
  }


  public static HeadingDistribution unknownHeading() {
    // Passes a null mode and overrides all three methods, so the base methods never read
    // magneticNorth. headingUncertainty is fixed at 1.
    return new HeadingDistribution(Double.NaN, null) {
      @Override
      public double sampleHeading(Random r) {
        // A uniform distribution on the range [0, 2 * pi]
        return 2.0 * Math.PI * r.nextDouble();
      }

      @Override
      public double meanHeading() {
        return Double.NaN;
      }

      @Override
      public double headingUncertainty() {
        return 1;
      }
    };
  }

  public static class HeadingDistribution {
    private final double sigma;
    private final Point2d magneticNorth;   private HeadingDistribution(double sigmaMeasurement, Point2d magneticFieldForwardGaussianMode) {
      this.sigma = sigmaMeasurement;
      this.magneticNorth = magneticFieldForwardGaussianMode;
    }

    public double sampleHeading(Random rand) {
      // Adds independent Gaussian noise of size sigma to each component of the mode, then takes
      // the angle.
      double headingUniversalX = magneticNorth.x + rand.nextGaussian() * sigma;
      double headingUniversalY = magneticNorth.y + rand.nextGaussian() * sigma;
      return Math.atan2(headingUniversalY, headingUniversalX);
    }

    public double meanHeading() {
      return Math.atan2(magneticNorth.y, magneticNorth.x);
    }

    /**
     * For example, hypot 30 and sigma 10 give dTheta = atan(1) ≈ 0.785, variance ≈ 0.206, sqrt ≈
     * 0.453, scaled ≈ 0.672, result sin ≈ 0.623.
     */
    public double headingUncertainty() {
      double hypot = Math.hypot(magneticNorth.x, magneticNorth.y);
      double dMicroTeslas = 3 * sigma;
      double dTheta = Math.atan(dMicroTeslas / hypot);
      // When the field is weaker than sigma, an extra pi²/6 is added to the variance.
      boolean reverseC = hypot < sigma;
      double unscentedVariance = 1 / 3. * dTheta * dTheta + (reverseC ? Math.PI * Math.PI : 0) * (1 / 6.);
      double medianAbsoluteDeviation =
          Math.sqrt(unscentedVariance) / 0.674489750196082; // converts expected
      // absolute deviation to standard deviation
      return Math.sin(medianAbsoluteDeviation);
    }
  }

  private class NorthRotation {
    public final MagneticNorthLocal orientation;

    public NorthRotation(MagneticNorthLocal orientation) {
      this.orientation = orientation;
    }

    public HeadingDistribution rotate(MagneticFieldReference regionCharacteristics) {
      double sin = Math.sin(regionCharacteristics.universalHeadingTowardMagneticNorth);
      double cos = Math.cos(regionCharacteristics.universalHeadingTowardMagneticNorth);
      // Rotates the (forward, rightward) pair by the region's heading toward magnetic north.
      double x = orientation.forwardComponent * cos - orientation.rightwardComponent * sin;
      double y = orientation.forwardComponent * sin + orientation.rightwardComponent * cos;
      Point2d magneticNorth = new Point2d(x, y);
      return new HeadingDistribution(regionCharacteristics.sigma, magneticNorth);
    }
  }


  private static class AccelLowPass {
    public final double[] filtered = new double[3];

    private double lastTimestampSeconds = 0.0;
    /**
     * Q = sqrt(0.5) with a 1.5 Hz cutoff. All three channels share this object, so one update(dT)
     * retunes every axis before they filter.
     */
    private final BiquadCoefficients lowPass = new BiquadCoefficients(Math.sqrt(0.5), 1.5);
    private final ChannelFilter xChannel = new ChannelFilter(lowPass);
    private final ChannelFilter yChannel = new ChannelFilter(lowPass);
    private final ChannelFilter zChannel = new ChannelFilter(lowPass);


    public AccelLowPass() {
    }

    public void update(SensorMeasurement m) {
      double now = m.timestampNanos * 1e-9;

      // The first sample primes the channels, because the coefficients are all zero until the
      // first update(dT).
      if (lastTimestampSeconds == 0) {
        filtered[0] = xChannel.prime(m.x);
        filtered[1] = yChannel.prime(m.y);
        filtered[2] = zChannel.prime(m.z);
      } else {
        double dT = now - lastTimestampSeconds;
        // Must run before the channel filters so that they use this sample's interval.
        lowPass.update(dT);
        filtered[0] = xChannel.filter(m.x);
        filtered[1] = yChannel.filter(m.y);
        filtered[2] = zChannel.filter(m.z);
      }

      lastTimestampSeconds = now;
    }
  }

  private static class LinearAcceleration {
    public final double[] acceleration = new double[3];

    public void update(SensorMeasurement accel, double[] gravity) {
      acceleration[0] = accel.x - gravity[0];
      acceleration[1] = accel.y - gravity[1];
      acceleration[2] = accel.z - gravity[2];
    }
  }
}
