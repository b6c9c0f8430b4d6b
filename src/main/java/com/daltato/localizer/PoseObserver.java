package com.daltato.localizer;

import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.pose.PoseEstimate;
import com.daltato.particle.Particle;

/**
 * Observers receive the PoseEstimate whenever an estimate is published. See {@link #onPose(PoseEstimate)}
 */
public interface PoseObserver {
  void onPose(PoseEstimate pose);

  /**
   * Also receives the particle set. The scan argument is the triggering wifi scan, or null when no
   * scan preceded the publish.
   */
  public interface ParticleObserver {
    /**
     * @param timestamp
     *          the timestamp of the last processed event, in nanoseconds
     */
    void onParticles(PoseEstimate pose, long timestamp, Particle[] particles, IndependentWifiScans scansAtHistoryInterval);
  }
}
