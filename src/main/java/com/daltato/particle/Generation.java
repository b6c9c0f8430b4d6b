/*
 * Pairs the floors a new particle may be placed on with the timestamp of the generation that
 * creates it, and generators read both while filling in a particle. The floor list is copied into
 * an immutable list on construction, so later changes to the caller's list do not reach it.
 */
package com.daltato.particle;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.daltato.floor2.FloorEnvironment;
import com.daltato.localizer.WifiLikelihood;
import com.daltato.rssi.RssiRegion;
import com.daltato.util.stats.MathUtil;

import java.util.List;
import java.util.Random;

public final class Generation {
	public final LocationChoices locationChoices;
	public final long timestampNanos;

	public Generation(LocationChoices locationChoices, long timestampNanos) {
		this.locationChoices = locationChoices;
		this.timestampNanos = timestampNanos;
	}

	public static final class LocationChoices {
		private final List<FloorEnvironment> locations;

		public LocationChoices(List<? extends FloorEnvironment> destinations) {
			this.locations = ImmutableList.copyOf(destinations);
		}

		public boolean isEmpty() {
			return locations.isEmpty();
		}

		public final FloorEnvironment pickRandomLocation(Random rand) {
			// The floor is chosen uniformly. Random.nextInt rejects a bound of zero, so callers
			// must check isEmpty before calling this.
			int choice = rand.nextInt(locations.size());
			return locations.get(choice);
		}

		public final MathUtil.MomentAccumulator buildGlobalRssi() {
			List<RssiRegion> rssiMaps = Lists.newArrayList();
			for (FloorEnvironment pFloor : locations) {
				RssiRegion rssiMap = pFloor.getRssiData();
				// Floors with no RSSI map, or an empty one, are left out, so only floors with
				// Wi-Fi data feed the combined statistics.
				if (rssiMap != null && !rssiMap.isEmpty2()) {
					rssiMaps.add(rssiMap);
				}
			}
			return WifiLikelihood.combinedGlobalDbm(rssiMaps);
		}
	}
}
