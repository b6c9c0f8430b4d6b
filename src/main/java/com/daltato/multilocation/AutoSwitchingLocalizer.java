/*
 * Narrows the floor configurations a FloorConfigIndex searches to those whose mapped access points
 * show up in recent wifi scans. Each independent scan is added to a ScanWindow. Every
 * configuration in the MultiLocationSet whose MAC set overlaps the window's visible MACs is then
 * collected, keyed by floorKeyOf. That collection replaces floorConfigs whenever it differs.
 */
package com.daltato.multilocation;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.settings.Parameters;
import com.daltato.stats2.MetricRegistry;

import java.util.HashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A FloorConfigIndex that switches automatically between a set of locations, keeping only those
 * floor configurations whose mapped access points were seen in the recent scan window.
 */
public final class AutoSwitchingLocalizer extends FloorConfigIndex {
	private final static Logger logger = LoggerFactory.getLogger(FloorConfigIndex.class);

	private final MultiLocationSet multiLocationSet;
	private final ScanWindow scanWindow;

	public AutoSwitchingLocalizer(MultiLocationSet multiLocationSet, Parameters parameters) {
		// Only null is rejected; a set with no configurations passes and simply never yields a
		// possible floor.
		if (multiLocationSet == null) {
			throw new IllegalArgumentException("In order to auto-multifloor/multibuilding between "
					+ "a set of locations, you must at least provide a non-empty set of "
					+ "locations.");
		}
		this.multiLocationSet = multiLocationSet;
		logger.debug("Auto switching between {} locations", multiLocationSet.configs.size());
		scanWindow = new ScanWindow(parameters);

		// Starts with no candidate floors, so nothing is searchable until a scan matches some map.
		floorConfigs = Maps.newHashMap();
		
		MetricRegistry.register(MetricRegistry.MetricKey.VISIBLE_AP_HISTORY, new MetricRegistry.Metric() {});
	}

	@Override
	public boolean acceptsIndependentScan(IndependentWifiScans independentWifiScanEvent) {
		scanWindow.add(independentWifiScanEvent);
		logger.debug("Received wifi, currently have {} possible locations, last saw {} aps!",
				floorConfigs.size(), scanWindow.getVisibleMacs().size());
		HashMap<String, FloorConfiguration> nextPossibleLocationSet = Maps.newHashMap();
		// Index i pairs configs with macSets, which relies on MultiLocationSet building both lists
		// in step.
		for (int i = 0; i < multiLocationSet.configs.size(); i++) {
			Set<Long> mapMacAddrs = multiLocationSet.macSets.get(i);
			// Example: map MACs {A,B,C} and visible {B,D} give 1 match, so that floor is kept.
			int matchedAps = Sets.intersection(mapMacAddrs, scanWindow.getVisibleMacs()).size();
			if (matchedAps == 0) {
				continue;
			}
			FloorConfiguration floorConfig = multiLocationSet.configs.get(i);
			nextPossibleLocationSet.put(floorKeyOf(floorConfig), floorConfig);
		}

		boolean changed = false;
		// Map equality compares keys and configurations, so seeing the same floors again returns
		// false.
		if (!nextPossibleLocationSet.equals(floorConfigs)) {
			logger.debug("Possible floor set changed to {} locations", nextPossibleLocationSet.size());

			floorConfigs = nextPossibleLocationSet;
			changed = true;
		}
		return changed;
	}
}
