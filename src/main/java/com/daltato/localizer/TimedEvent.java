/*
 * Represents localizer input as events ordered by ascending timestamp. Each subclass captures one
 * input and overrides dispatch to call the matching LocalizerInputEvent method on the target. The
 * base dispatch throws, so a subclass without an override cannot be delivered. compareTo has no
 * tie-break, so events with equal timestamps compare as equal and their relative order in a sorted
 * queue is not fixed.
 */
package com.daltato.localizer;

import com.google.common.collect.Iterables;
import com.google.common.primitives.Longs;
import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.util.AccessPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An input event for the localizer, ordered by its timestamp.
 */
public abstract class TimedEvent implements Comparable<TimedEvent> {

  private static final Logger LOG = LoggerFactory.getLogger(TimedEvent.class);

  /**
   * Set only by the constructor, since no setter changes it.
   */
  private long timestampNanos;

  public TimedEvent(long timestampNanos) {
    this.timestampNanos = timestampNanos;
  }

  public final long getTimestampNanos() {
    return timestampNanos;
  }

  @Override
  public int compareTo(TimedEvent that) {
    // Longs.compare avoids the overflow that subtracting timestamps could cause, for example
    // comparing Long.MIN_VALUE with 1.
    return Longs.compare(this.timestampNanos, that.timestampNanos);
  }

  /**
   * Dispatch this event to the target.
   */
  public void dispatch(LocalizerInputEvent target) {
    // A subclass that does not override dispatch fails here when the event is delivered.
    throw new UnsupportedOperationException(
        "Not implemented. You shouldn't be misusing your LocalizerInputEvents.");
  }

  public static class LocalizerTypeEvent extends TimedEvent {

    private final LocalizerType localizerType;
    private final LocalizerFactory locationUniverse;

    public LocalizerTypeEvent(
        long timestampNanos, LocalizerType newLocalizerType, LocalizerFactory locationUniverse) {
      super(timestampNanos);
      this.localizerType = newLocalizerType;
      this.locationUniverse = locationUniverse;
    }

    @Override
    public void dispatch(LocalizerInputEvent target) {
      // On the wrapper, this rebuilds the universe index, resets the particle filter and publishes
      // an estimate.
      target.onTypeChanged(getTimestampNanos(), localizerType, locationUniverse);
    }
  }

  public static class AccelEvent extends TimedEvent {

    private final SensorMeasurement accel;

    public AccelEvent(SensorMeasurement accel) {
      // The event takes its sort key from the measurement, so it orders by the sensor's own time.
      super(accel.timestampNanos);
      this.accel = accel;
    }

    @Override
    public void dispatch(LocalizerInputEvent target) {
      target.onAccelerometer(accel);
    }

  }

  public static class MagneticEvent extends TimedEvent {

    private final SensorMeasurement mag;

    public MagneticEvent(SensorMeasurement mag) {
      super(mag.timestampNanos);
      this.mag = mag;
    }

    @Override
    public void dispatch(LocalizerInputEvent target) {
      target.onMagnetometer(mag);
    }

  }

  /**
   * Periodic update of WIFI scan. Contains a list of WIFI scan entries recently
   * measured by the phone.
   */
  public static class WifiScanEvent extends TimedEvent {

    public final Iterable<AccessPoint> scanEntries;

    public WifiScanEvent(long timestampNanos, Iterable<AccessPoint> wifiScanEntries) {
      super(timestampNanos);
      // read-only view
      this.scanEntries = Iterables.unmodifiableIterable(wifiScanEntries);
    }

    @Override
    public void dispatch(LocalizerInputEvent target) {
      LOG.debug("Your Wifi event is propagating toward, presumably, a localizer! I"
          + " am a {} ask me anything. t={}", target, getTimestampNanos());

      // The scan is delivered with the event's timestamp, not a time taken from the entries.
      target.onWifiScans(getTimestampNanos(), scanEntries);
    }
  }
}
