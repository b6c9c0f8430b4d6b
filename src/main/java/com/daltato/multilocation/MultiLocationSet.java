/*
 * Builds parallel lists of floor configurations and their access-point MAC sets for a location
 * group. Each id in the metadata is looked up among the default locations. The single floor's
 * split RSSI map metadata is then downloaded and its MAC strings parsed into longs. Index i of
 * configs matches index i of macSets. Unmatched ids, floors without a split map and failed
 * downloads are logged and skipped, so configs can be shorter than locationConfigIds.
 */
package com.daltato.multilocation;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.util.AccessPoint;
import com.daltato.util.ErrorHandler;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class containing a list of FloorConfigurations plus the sets of APs available in each
 * one.
 */
public class MultiLocationSet {
	public final MultiLocationData metadata;
	public final List<FloorConfiguration> configs;
	public final List<Set<Long>> macSets;

	public static MultiLocationSet loadFromMetadata(MapDataDownloader mapDataDownloader,
			MultiLocationData metadata, List<LocationConfiguration> defaultLocationList) {
		Logger logger = LoggerFactory.getLogger(MultiLocationSet.class);
		List<FloorConfiguration> configs = Lists.newArrayList();
		List<Set<Long>>macSets = Lists.newArrayList();
		logger.info("MultiLocationSet.loadFromMetadata! Asking for {} {}", metadata, defaultLocationList);
		for (String locationId : metadata.locationConfigIds) {
			LocationConfiguration locationToLoad = null;
			
			// Linear search in the list of default locations. Not very efficient, but simple.
			for (LocationConfiguration defaultLocation : defaultLocationList) {
				// nullToEmpty lets a default location with a null id be compared without a
				// NullPointerException; the first match wins if ids repeat.
				if (Strings.nullToEmpty(defaultLocation.id).equals(locationId)) {
					locationToLoad = defaultLocation;
					break;
				}
			}
			
			if (locationToLoad != null) {
				// getOnlyElement throws if the location has other than one floor configuration,
				// and that exception is not caught here.
				FloorConfiguration onlyFloorConfig = Iterables.getOnlyElement(locationToLoad.floorConfigurations);
				try {
					if (!Strings.isNullOrEmpty(onlyFloorConfig.splitRssiMap)) {
						// The MAC set and config are added only after the download succeeds; if it
						// throws, neither is added, keeping both lists the same length.
						Set<Long> macSet = parseMacAddresses(mapDataDownloader.downloadRssiMetadata(onlyFloorConfig.splitRssiMap));
						macSets.add(macSet);
						configs.add(onlyFloorConfig);
					} else {
						logger.warn("MultiLocationSet reports no splitRssiMap for config {}, won't localize to it.", locationId);
					}
				} catch (IOException e) {
					logger.warn("This function is impossible to debug, it would be handy if I knew if this got here. MultiLocationSet! A, {}", e);
					ErrorHandler.report(e);
				} catch (TException e) {
					logger.warn("This function is impossible to debug, it would be handy if I knew if this got here. MultiLocationSet! B, {}", e);
					ErrorHandler.report(e);
				}
			} else {
				logger.warn("CAUTION: Your location_group " + metadata.name + " [#" + metadata.id + "] contains a locationId (" + locationId +") that doesn't match any location_configuration listed in the default location_list !!");
			}	
		}
		return new MultiLocationSet(metadata, configs, macSets);
	}
	
	private static Set<Long> parseMacAddresses(RssiMapMetadata mapData) {
		Set<Long> macAddrs = Sets.newHashSet();
		// Repeated MAC strings collapse into one entry in the set.
		for (String macString : mapData.macAddresses) {
			macAddrs.add(AccessPoint.parseMacAddress(macString));
		}
		return macAddrs;
	}
	
	private MultiLocationSet(MultiLocationData metadata, List<FloorConfiguration> configs, List<Set<Long>> macSets2) {
		this.metadata = metadata;
		this.configs = configs;
		this.macSets = macSets2;
	}
}
