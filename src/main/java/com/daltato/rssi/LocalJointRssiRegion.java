/*
 * Holds per-access-point RSSI cells keyed by MAC address, along with the region bounds and a copy
 * of global RSSI moment statistics. The constructor rejects missing or zero-weight statistics, so
 * every instance reports itself as non-empty. lookupRssi maps each entry of a wifi scan, in order,
 * to its cell, and the parent class's measure wraps that array into a Measurement.
 */
package com.daltato.rssi;

import com.google.common.collect.Maps;
import com.daltato.navigation.BoundingBox;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.stats.ObservationStats;
import com.daltato.util.stats.MathUtil;

import java.util.HashMap;

/**
 * This class represents the RSSI data within a building, indexed by MAC address.
 */
public class LocalJointRssiRegion extends RssiRegion {

  // RSSI cells by MAC address.
  private final HashMap<Long, RssiCell> cellsByMac = Maps.newHashMap();

  private final BoundingBox bounds;

  private final MathUtil.MomentAccumulator globalStats;

  public LocalJointRssiRegion(BoundingBox bounds, ObservationStats globalRssiStats) {
    if (globalRssiStats == null)
      throw new IllegalArgumentException("If you mean to initialize a LocalJointRssiRegion with no measurements, just pass in an empty ObservationStats(). " +
          "Don't use null please. Are you loading bad map files that don't have the necessary global mean and variance data in them?");
    // Zero total weight would mean no observations at all; rejecting it here is what lets isEmpty2
    // return false unconditionally.
    if (globalRssiStats.sumWeights == 0)
      throw new RuntimeException("This indicates isEmpty() should be true. But a deserialized-from-disk JointRssiMap is never empty. " +
          "Are you loading bad map files that don't have the necessary global mean and variance data in them?");

    this.bounds = bounds;
    this.globalStats = new MathUtil.MomentAccumulator().copyFrom(globalRssiStats);
  }

  /**
   * Indicates if this RssiMap has any data inside.
   */
  @Override
  public boolean isEmpty2() {
    return false;
  }

  @Override
  public BoundingBox getBounds() {
    return bounds;
  }

  /**
   * Get all RSSI cells for the respective access points in the input.
   */
  @Override
  protected RssiCell[] lookupRssi(IndependentWifiScans wifiMeasurement) {
    RssiCell[] output = new RssiCell[wifiMeasurement.entries.size()];
    // The output keeps the scan's order and length; an entry whose MAC has no cell gets null at
    // the same index.
    for (int i = 0; i < output.length; ++i) {
      Long macAddress = wifiMeasurement.entries.get(i).mac;
      output[i] = cellsByMac.get(macAddress);
    }
    return output;
  }

  @Override
  public MathUtil.MomentAccumulator getGlobalStats() {
    return globalStats;
  }
}
