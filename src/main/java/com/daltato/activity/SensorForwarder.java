/*
 * Forwards each sensor reading to the given LocalizerRun by offering it to that run's event queue.
 */
package com.daltato.activity;

import com.daltato.localizer.TimedEvent;
import com.daltato.sensors.SensorSource;

class SensorForwarder implements SensorSource.SensorObserver {
  final LocalizerSetup.LocalizerRun localizerRun;

  SensorForwarder(LocalizerSetup.LocalizerRun localizerRun) {
    this.localizerRun = localizerRun;
  }

  @Override
  public void onReading(final TimedEvent sensorReading) {
    this.localizerRun.eventQueue.offer(sensorReading);
  }
}
