package com.daltato.interp;

import com.google.common.collect.Lists;
import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.TrackBuffer;
import com.daltato.geo.fixedpoint.SurveyPoint;
import com.daltato.geo.magnetic.MagneticNorthLocal;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.util.AccessPoint;
import com.daltato.util.SharedHistoryList;

import java.util.Queue;

/**
 * Tags queued WiFi scans with positions interpolated from motion updates.
 */
public class MotionUpdater {

  /**
   * Stores incoming WifiScans until motion can tag them.
   */
  private final Queue<IndependentWifiScans> wifiQueue;

  /**
   * Permenant (all-time) observation history by AP.
   */
  private final ApHistoryMap apHistory;

  /**
   * Samples waiting for the next motion update to tag them with a heading.
   */
  private final Queue<MagneticNorthLocal> pendingSamples;

  /**
   * Samples tagged during motion updates.
   */
  private final SharedHistoryList<MagneticNorthLocal> pointHistory;

  /**
   * Path heading (radians) recorded for each tagged sample.
   */
  private final SharedHistoryList<Double> headingHistory;

  /**
   * Motion endpoints, used to check that motion updates are consecutive.
   */
  private final TrackBuffer motionHistory;

  /**
   * Interpolated positions of the WiFi scans.
   */
  private final TrackBuffer interpolatedPath;

  public MotionUpdater() {
    wifiQueue = Lists.newLinkedList();
    apHistory = new ApHistoryMap();
    pendingSamples = Lists.newLinkedList();
    pointHistory = SharedHistoryList.create();
    headingHistory = SharedHistoryList.create();
    motionHistory = new TrackBuffer();
    interpolatedPath = new TrackBuffer();
  }

  /**
   * Queues are new lists, but they hold the same scan and sample objects as the source.
   */
  public MotionUpdater(MotionUpdater copyFrom) {
    wifiQueue = Lists.newLinkedList(copyFrom.wifiQueue);
    apHistory = copyFrom.apHistory.copy();
    pendingSamples = Lists.newLinkedList(copyFrom.pendingSamples);
    pointHistory = copyFrom.pointHistory.copy();
    headingHistory = copyFrom.headingHistory.copy();
    motionHistory = copyFrom.motionHistory.copy();
    interpolatedPath = copyFrom.interpolatedPath.copy();
  }

  protected void addToHistory(long mac, SurveyPoint surveyPoint) {
    apHistory.addObservation(mac, surveyPoint);
  }

  /**
   * Consumes the queued scans, placing each one on the straight line between
   * the previous and the new position according to its timestamp.
   */
  public void onMotion(double prevX, double prevY, long prevMotionTimestampNanos, double newX, double newY, long timestampNanos) {
    // After the first call, the previous arguments must exactly match motionHistory.first(),
    // timestamp included; a mismatch throws.
    if (!motionHistory.isEmpty()) {
      TrackBuffer.Sample prev = motionHistory.first();
      Point2d prevPos = prev.getValue();
      if (!(prevX == prevPos.x && prevY == prevPos.y && prevMotionTimestampNanos == prev.getKey())) {
        throw new UnsupportedOperationException("Non-consecutive calls to BuildRef#motion ? This _might_ be intentional, but is more likely to catch a bug somewhere. "
            + String.format("prevX = %f, prevY = %f, prevMotionTimestampNanos = %d, newX = %f, newY = %f, timestampNanos = %d. Stored previous = (%d, %s) \n When you catch this bug please make a unit test elsewhere because this is performance critical code here...", prevX, prevY, prevMotionTimestampNanos, newX, newY, timestampNanos, prev.getKey(), prevPos));
      }
    } else {
      // The first call seeds the history with the starting point.
      motionHistory.addSample(prevMotionTimestampNanos, prevX, prevY);
    }
    motionHistory.addSample(timestampNanos, newX, newY);
    double dx = newX - prevX;
    double dy = newY - prevY;

    // Tag pending samples (pointHistory, headingHistory)
    double pathHeading = Math.atan2(dy, dx); // angle in radians

    for (MagneticNorthLocal m : pendingSamples) {
      pointHistory.add(m);
      headingHistory.add(pathHeading);
    }

    // tag each wifi scan with an interpolated x,y
    for (IndependentWifiScans wifi : wifiQueue) {
      // Example: prev 1000, new 3000, scan 1500 gives fraction 0.25, so the scan sits a quarter of
      // the way along.
      double timeRange = timestampNanos - prevMotionTimestampNanos;
      double timeFraction;
      if (timeRange == 0) {
        // Zero-length motion: place the scan halfway.
        timeFraction = 0.5;
      } else {
        timeFraction = (wifi.timestampNanos - prevMotionTimestampNanos) / timeRange;
      }

      // A scan must lie within [prev, new] inclusive; otherwise the fraction would leave [0, 1]
      // and extrapolate.
      if (timestampNanos < wifi.timestampNanos) {
        throw new AssertionError("How did you get a WiFi scan in the future? Is the EventGenerator or your queuing buggy?");
      }
      if (wifi.timestampNanos < prevMotionTimestampNanos) {
        throw new AssertionError("A data bug is causing unpredictable extrapolation in wifi points. Please fix. Basically, every time motion is called it will consume any recent wifi scans in wifiBuffer. New scans are added into wifiBuffer and processed during the next motion step. So how could a scan be left over until the next motion step after that? Did you miss a motion update or something? This wifi scan should have been caught already! wifitime = " + wifi.timestampNanos + " ;  motion times == " + prevMotionTimestampNanos + " .. " + timestampNanos);
      }
      double interX = prevX + (newX - prevX) * timeFraction;
      double interY = prevY + (newY - prevY) * timeFraction;
      Point2d pos = new Point2d(interX, interY);

      // tag AP's in the scene with the position
      for (AccessPoint w : wifi.entries) {
        SurveyPoint surveyPoint = new SurveyPoint(pos, w.signalDbm, w.frequency);
        // Overridable. Every AP in one scan gets the same position.
        addToHistory(w.mac, surveyPoint);
      }

      // Record the interpolated scan position
      interpolatedPath.addSample(wifi.timestampNanos, interX, interY);
    }
    // If an assertion above throws, neither queue is cleared, and scans earlier in the loop have
    // already been added.
    pendingSamples.clear();
    wifiQueue.clear();
  }

  /**
   * Queues a scan until the next motion update tags it with a position.
   */
  public void onWifiScan(IndependentWifiScans wifi) {
    // A queued scan is not tagged until the next onMotion.
    wifiQueue.offer(wifi);
  }
}
