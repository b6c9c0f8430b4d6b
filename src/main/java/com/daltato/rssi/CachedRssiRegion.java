package com.daltato.rssi;

import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.navigation.BoundingBox;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;

/**
 * Caches the last measurement locally -- NOT thread safe.
 */
public class CachedRssiRegion extends LocalJointRssiRegion {

  private Measurement lastResult;
  private IndependentWifiScans lastMeasurement;

  public CachedRssiRegion(RssiMapMetadata metadata) {
    super(
        new BoundingBox(metadata.boundsX, metadata.boundsY),
        metadata.globalStats);
  }

  /**
   * Returns the cached result if the same measurement was measured last,
   * otherwise measures it and caches the result.
   */
  @Override
  public Measurement measure(IndependentWifiScans wifiMeasurement) {
    // Compared by reference, so an equal but distinct scan is measured again. Only the last scan
    // is cached.
    if (lastMeasurement != wifiMeasurement) {
      lastResult = super.measure(wifiMeasurement);
      lastMeasurement = wifiMeasurement;
    }
    // Every caller with the same scan receives the same Measurement object.
    return lastResult;
  }
}
