package com.daltato.floor2;

import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.navigation.BoundingBox;
import com.daltato.rssi.RssiRegion;

/**
 * LUT for everything about a location.
 *
 */
public interface FloorEnvironment {
    /**
     * Absolute bounds of interesting shit. Used for particle generation.
     */
    BoundingBox getBounds();

    /**
     * 2D collisions. Used to plan particle trajectories.
     */
    OccupancyGrid getOccupancyGrid();

    /**
     * @return Identifier for this floor environment.
     */
    String describe();

    /**
     * magnetic map.
     */
    MagneticFieldReference getMagnetometerData();

    /**
     * wifi emissions map.
     */
    RssiRegion getRssiData();

    /**
     * Configuration of this floor.
     */
    FloorConfiguration getFloorConfig();

    /**
     * Floorplan data of this floor.
     */
    PlanogramData getFloorplanData();

    /**
     * SLAM initialization data, if any.
     */
    FloorInitialization.SlamInitialization getSlamInitialization();
}
