/*
 * Describes which venue the localizer should cover, either one location or a group of locations,
 * and prepares it in two steps. resolveEnvironment fetches the configurations through the
 * downloader, builds the multilocation environment and keeps them in fields. applyEnvironment then
 * reads those fields to register the floors with the floor manager and check what was loaded. The
 * two calls must run in that order on the same instance, as LocalizerController.start does.
 */
package com.daltato.service;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.floor2.FloorManager;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.multilocation.MultiLocationSet;
import com.daltato.resource.download.MapDataDownloader;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where to find the venues associated with the localizer service.  This is the parameter to dynamically
 * change the location(s) being scanned.
 */
public final class LocationSelector {

  /**
   * Exactly one of locationId and groupId is non-null, as the constructor enforces. That one
   * decides which branch every later call takes.
   */
  private final String locationId;
  private final String groupId;

  /**
   * These fields are filled by resolveEnvironment. The single branch sets floorConfig; the group
   * branch sets this field and locationConfigs; both set locationEnvironment.
   */
  private MultiLocationSet locationGroupData;
  private LocationConfiguration floorConfig;
  private LocalizerFactory locationEnvironment;
  private List<LocationConfiguration> locationConfigs;

  private LocationSelector(String locationId, String groupId) {
    // Both null and both set are rejected with AssertionError. The factory methods each pass null
    // for the other id, so forLocation(null) or forGroup(null) fails here.
    if (locationId == null && groupId == null) {
      throw new AssertionError("at least one of locationId or groupId must be set");
    } else if (locationId != null && groupId != null) {
      throw new AssertionError("only locationId or groupId may be set, locationId="+locationId+" groupId="+groupId);
    }
    this.locationId = locationId;
    this.groupId = groupId;
  }

  private final Logger log = LoggerFactory.getLogger(getClass());

  public static LocationSelector forLocation(String id) {
    return new LocationSelector(id, null);
  }

  public static LocationSelector forGroup(String groupId) {
    return new LocationSelector(null, groupId);
  }

  LocalizerFactory resolveEnvironment(MapDataDownloader resourceRetriever) throws IOException, TException {
    if (locationId != null) {
      locationEnvironment = resolveSingleLocation(resourceRetriever);
    } else {
      locationEnvironment = resolveGroup(resourceRetriever);
    }
    return locationEnvironment;
  }

  /*package*/ void applyEnvironment(FloorManager floorEnvLoader) throws IOException, TException {
    if (locationId != null) {
      applySingleLocation(floorEnvLoader);
    } else {
      applyGroup(floorEnvLoader);
    }
  }

  private LocalizerFactory resolveSingleLocation(MapDataDownloader resourceRetriever) throws IOException, TException {
    floorConfig = resourceRetriever.getLocationConfig(locationId);
    return new LocalizerFactory(floorConfig);
  }

  private LocalizerFactory resolveGroup(MapDataDownloader resourceRetriever) throws IOException, TException {
    MultiLocationData universe = resourceRetriever.getGroup(groupId);
    locationConfigs = resourceRetriever.getLocationConfigsForGroup(groupId);
    locationGroupData = MultiLocationSet.loadFromMetadata(resourceRetriever, universe, locationConfigs);
    return new LocalizerFactory(locationGroupData);
  }


  private void applySingleLocation(FloorManager floorEnvLoader) throws IOException {
    // Guava's getOnlyElement throws if the location has zero floors or more than one, so a
    // single-location selector needs exactly one floor.
    FloorConfiguration onlyFloor = Iterables.getOnlyElement(floorConfig.floorConfigurations);
    Map<String, FloorConfiguration> expectedPossibleLocationSet = Collections.singletonMap(
        FloorConfigIndex.floorKeyOf(onlyFloor),
        onlyFloor);
    Map<String, FloorConfiguration> actualPossibleLocationSet = locationEnvironment.getLocationMap();
    // The environment built in resolveSingleLocation must report the same single floor key and
    // configuration; a mismatch is an AssertionError.
    if (!expectedPossibleLocationSet.equals(actualPossibleLocationSet)) {
      // Should never happen
      throw new AssertionError("Invalid internal state while configuring localizer environment; locationConfigId="+locationId+".."+
          " Expected = "+expectedPossibleLocationSet+"  actual = "+actualPossibleLocationSet);
    }
    floorEnvLoader.updateFloors(expectedPossibleLocationSet);
    // After updateFloors the loader must hold exactly one floor, and that floor must belong to
    // this location. A null floor set or any other count fails with IOException.
    if (floorEnvLoader.getLoadedFloors() == null || floorEnvLoader.getLoadedFloors().size() != 1 ||
        !floorEnvLoader.isLoaded(floorConfig)) {
      // Should never happen
      throw new IOException("Couldn't load localizer environment, locationConfigId="+locationId);
    }
    log.info("Loaded localizer environment, singleLocation={}", locationId);
  }

  private void applyGroup(FloorManager floorEnvLoader) throws IOException {
    // The metadata may list more location ids than there are floor configs. For example, 5 ids and
    // 3 configs logs "only 3 of 5", and loading continues.
    if (locationGroupData.metadata.locationConfigIdsSize() != locationGroupData.configs.size()) {
      log.error(
          "Not all your locations have WiFi mapping runs."+
              " autoSelectGroup={}, only "+locationGroupData.configs.size()+" of "+
              locationGroupData.metadata.locationConfigIdsSize()+
              " locations have WiFi information",
          groupId);
    }

    // Register every floor of the group with the loader, keyed by floor key
    Map<String, FloorConfiguration> allPossibleLocations = Maps.newHashMap();
    for (FloorConfiguration floorConfiguration : locationGroupData.configs) {
      // Two floors with the same key collapse into one entry, and the later one wins.
      allPossibleLocations.put(
          FloorConfigIndex.floorKeyOf(floorConfiguration),
          floorConfiguration);
    }
    floorEnvLoader.updateFloors(allPossibleLocations);
    // Missing locations are only logged, so a group with some unloaded locations still proceeds.
    for (LocationConfiguration lc : locationConfigs) {
      if (!floorEnvLoader.isLoaded(lc)) {
        log.error("We didn't load localizer environment for id=" + lc.id
            +" -- make sure you have performed at least one MAP run on that location;"
            +" autoSelectGroup="+groupId);
      }
    }
    // Success means the loaded floor count equals the metadata id count. With 5 ids and 4 loaded
    // floors, or a null floor set counted as 0, the warning is logged instead.
    if (floorEnvLoader.getLoadedFloors() != null && floorEnvLoader.getLoadedFloors().size() == locationGroupData.metadata.locationConfigIdsSize()) {
      log.info("Loaded localizer environment, autoSelectGroup={}", groupId);
    } else {
      log.warn("Ready to localizer on "+(floorEnvLoader.getLoadedFloors() == null ? 0 : floorEnvLoader.getLoadedFloors().size())+" of  "+locationGroupData.metadata.locationConfigIdsSize()+
          " locations loaded ; autoSelectGroup="+groupId);
    }
  }
}
