package com.daltato.rssi;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.floor2.FloorEnvironment;
import com.daltato.navigation.BoundingBox;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.particle.Particle;
import com.daltato.util.stats.MathUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * A region of RSSI data that can be looked up for a wifi measurement.
 */
public abstract class RssiRegion {

	/**
	 * The RSSI cells found for a wifi measurement.
	 */
	public static class Measurement {
		public IndependentWifiScans wifiMeasurement;
		public RssiCell[] rssiCells;
	}

	/**
	 * Indicates if this RssiMap has any data inside.
	 */
	public abstract boolean isEmpty2();

	public abstract BoundingBox getBounds();

	public abstract MathUtil.MomentAccumulator getGlobalStats();

	/**
	 * Get all RSSI cells for the respective access points in the input.
	 */
	protected abstract RssiCell[] lookupRssi(IndependentWifiScans wifiMeasurement);

	/**
	 * Looks up the RSSI cells for a wifi measurement.
	 */
	public Measurement measure(
			IndependentWifiScans wifiMeasurement) {
		Measurement result = new Measurement();
		// The result keeps a reference to the scan it was measured for.
		result.wifiMeasurement = wifiMeasurement;
		result.rssiCells = lookupRssi(wifiMeasurement);
		return result;
	}

	public static Map<String, FloorConfiguration> collectFloors(Particle[] particles) {
		// Keyed by floorKeyOf; for particles sharing a key the last one's config is kept.
		Map<String, FloorConfiguration> floors = Maps.newHashMap();
		for (Particle p : particles) {
			FloorConfiguration floorConfig = p.getFloor().getFloorConfig();
			String floorId = FloorConfigIndex.floorKeyOf(floorConfig);
			floors.put(floorId, floorConfig);
		}
		return floors;
	}

  /**
   * Make a list of the non-empty RSSI maps of the floors these particles are on.
   */
  public static ArrayList<RssiRegion> collectRssiMaps(Particle[] particles) {
    // Floors are deduplicated by describe(), so each floor's map is considered once, in order of
    // first appearance.
    Set<String> floors = Sets.newHashSet();
    ArrayList<RssiRegion> rssiMaps = Lists.newArrayList();
    for (Particle p : particles) {
      FloorEnvironment pFloor = p.getFloor();
      String floorId = pFloor.describe();
      if (!floors.contains(floorId)) {
        floors.add(floorId);
        RssiRegion rssiMap = pFloor.getRssiData();
        // Floors without RSSI data or with empty data are skipped, so the list may be empty.
        if (null != rssiMap && !rssiMap.isEmpty2())
          rssiMaps.add(rssiMap);
      }
    }
    return rssiMaps;
  }
}
