/*
 * Keeps a process-wide table that maps each MetricKey's ordinal to the Metric last registered
 * under it. Registering the same key again replaces the earlier metric.
 */
package com.daltato.stats2;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Keeps one registered metric per metric key.
public class MetricRegistry {

  private static final Logger LOG = LoggerFactory.getLogger(MetricRegistry.class);
  /**
   * Keyed by ordinal, so reordering the enum constants changes each key's integer.
   * ConcurrentHashMap allows register to be called from any thread.
   */
  private static final ConcurrentHashMap<Integer,Metric> listeners = new ConcurrentHashMap<Integer, Metric>();
  
  public enum MetricKey {
    ON_MAP_CONFIDENCE,
    LOCATION_LOADER,
    GAIN_DBM,
    PARTICLE_LOCATION_IDS,
    PERF_FPS,
    PERF_SPS,
    WIFI_SCAN_RATE,
    VISIBLE_APS,
    VISIBLE_AP_HISTORY
  };
  public static void register(MetricKey key, Metric line) {
    listeners.put(key.ordinal(), line);
  }
  
  public static interface Metric {
    default long latestValueLong() { return 0; }

    default long previousValueLong() { return 0; }
  }
}
