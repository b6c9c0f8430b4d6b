/*
 * Indexes floor configurations by floor key, which is each configuration's planogram. The public
 * constructor takes a location that must hold exactly one floor configuration and stores it in a
 * one-entry immutable map. The protected constructor starts an empty mutable map for subclasses to
 * fill. Readers get a copied immutable map.
 */
package com.daltato.localizer;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;

import java.util.Collections;
import java.util.Map;

/**
 * Holds floor configurations keyed by floor key.
 */
public class FloorConfigIndex {
    protected Map<String, FloorConfiguration> floorConfigs;

    protected FloorConfigIndex() {
        floorConfigs = Maps.newHashMap();
    }

    public FloorConfigIndex(LocationConfiguration location) {
        // Iterables.getOnlyElement throws if the location has zero floor configurations or more
        // than one.
        FloorConfiguration floorConfig = Iterables.getOnlyElement(location.floorConfigurations);
        floorConfigs = Collections.singletonMap(floorKeyOf(floorConfig), floorConfig);
    }

    /**
     * Every independent scan is rejected in this class.
     */
    public boolean acceptsIndependentScan(WifiIndependenceFilter.IndependentWifiScans independentWifiScanEvent) {
        return false;
    }

    public Map<String, FloorConfiguration> getFloorConfigs() {
        // Returns a copy, so callers can't change the stored map.
        return ImmutableMap.copyOf(floorConfigs);
    }

    /**
     * Returns the floor key of a floor configuration: its planogram.
     */
    @Deprecated
    public static String floorKeyOf(FloorConfiguration floorConfig) {
        return floorConfig.planogram;
    }
}
