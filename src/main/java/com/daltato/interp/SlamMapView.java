/*
 * Read-only RssiRegion view over a SlamState that maps each scan entry's MAC to that AP's
 * RadioMapBuilder; lookups and statistics throw when the view is empty.
 */
package com.daltato.interp;

import com.daltato.navigation.BoundingBox;
import com.daltato.rssi.RssiCell;
import com.daltato.rssi.RssiRegion;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.util.stats.MathUtil.MomentAccumulator;

/**
 * Provides read-only access to the builder.
 */
class SlamMapView extends RssiRegion {
  final SlamState owner;

  SlamMapView(SlamState state) {
    super();
    owner = state;
  }

  @Override
  public boolean isEmpty2() {
    // The view is empty when the owner is uninitialized, has no prior weight, or has zero prior
    // variance.
    return !owner.isInitialized() || owner.priors.totalWeight() == 0 || owner.priors.variance() == 0d;
  }

  @Override
  public BoundingBox getBounds() {
    return owner.bounds;
  }

  @Override
  protected RssiCell[] lookupRssi(IndependentWifiScans wifiMeasurement) {
    if (isEmpty2()) {
      throw new UnsupportedOperationException("You shouldn't ever need to call this. Callers should check isEmpty() before attempting to read cells from a map.");
    } else {
      RadioMapBuilder[] output = new RadioMapBuilder[wifiMeasurement.entries.size()];
      for (int i = 0; i < output.length; i++) {
        // An AP with no builder yet leaves a null slot at its entry's index.
        output[i] = owner.perApStats.get(wifiMeasurement.entries.get(i).mac);
        if (output[i] != null) {
          // buildResults runs before returning, so each builder has no pending cells and its
          // evaluate does not throw.
          output[i].buildResults(owner.spec);
        }
      }
      return output;
    }
  }

  @Override
  public MomentAccumulator getGlobalStats() {
    if (isEmpty2()) {
      throw new UnsupportedOperationException("You shouldn't ever need to call this. Callers should check isEmpty() before attempting to compute priors for a map.");
    } else {
      return owner.priors;
    }
  }

}
