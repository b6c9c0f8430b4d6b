/*
 * Holds one floor's data, fixed at construction. load fetches each resource named in the
 * FloorConfiguration, skipping any whose id is null or empty, and passes the results to the
 * constructor. The constructor sets the bounds to the intersection of the floorplan, occupancy and
 * RSSI bounds, then supplies a bounds-only occupancy grid if none was loaded. offMap is the shared
 * sentinel, and BaseFloorEnvironment gives sentinel subclasses null data accessors.
 */
package com.daltato.floor2;

import com.google.common.base.Strings;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.FloorInitialization.SlamInitialization;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.occupancy.OccupancyMap;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.rssi.RssiMapLoader;
import com.daltato.rssi.RssiRegion;
import com.daltato.rssi.LocalJointRssiRegion;
import com.daltato.util.ErrorHandler;

import java.io.IOException;

import org.apache.thrift.TException;

/**
 * IAbstraction that holds all known geospatially relevant data for a floor.
 *
 */
public final class StaticFloorEnvironment implements FloorEnvironment {
    /**
     * Single shared instance; FloorManager returns it for any floor that is not loaded.
     */
    public static final FloorEnvironment offMap = new OffMapFloorEnvironment();

    private final BoundingBox bounds;
    private final FloorConfiguration floorConfig;
    private final PlanogramData floorplanData;
    private final OccupancyGrid occupancyGrid;
    private final MagneticFieldReference magnetometerData;
    private final RssiRegion rssiData;
    private final SlamInitialization slamInitialization;

    public StaticFloorEnvironment(
            FloorConfiguration floorConfig,
            PlanogramData floorplanData,
            OccupancyGrid occupancyGrid,
            MagneticFieldReference magnetometerData,
            RssiRegion rssiData,
            SlamInitialization slamInitialization)
    {
        // A config is required because describe and the loaders read it; sentinel environments
        // extend BaseFloorEnvironment instead.
        if (floorConfig == null) {
            throw new IllegalArgumentException(
                    "Fail fast. You should implement IFloorEnvironment if you want a sentinel floor environment that " +
                    "doesn't reflect actual location data."
            );
        }
        // Used only in the error report when the data sources have no common bounds.
        String logIdentifier = floorConfig == null ? "" : String.format("(shortname = %s, planogram = %s)", floorConfig.description, floorConfig.planogram);
        // Bounds are computed from the grid as passed, before any substitution, so a missing grid
        // places no limit on them. The fallback grid below needs these bounds, so this step must
        // come first.
        this.bounds = intersectBounds(floorplanData, occupancyGrid, rssiData, logIdentifier);
        this.floorConfig = floorConfig;
        this.floorplanData = floorplanData;
        this.occupancyGrid = occupancyGrid == null ?
                createOccupancyGrid(bounds) :
                occupancyGrid;
        this.magnetometerData = magnetometerData;
        this.rssiData = rssiData;
        this.slamInitialization = slamInitialization;
    }

    @Override
    public OccupancyGrid getOccupancyGrid() {
        return occupancyGrid;
    }

    @Override
    public MagneticFieldReference getMagnetometerData() {
        return magnetometerData;
    }

    @Override
    public RssiRegion getRssiData() {
        return rssiData;
    }

    @Override
    public FloorConfiguration getFloorConfig() {
        return floorConfig;
    }

    @Override
    public PlanogramData getFloorplanData() {
        return floorplanData;
    }

    @Override
    public BoundingBox getBounds() {
        return bounds;
    }

    @Override
    public SlamInitialization getSlamInitialization() {
        return slamInitialization;
    }

    // Without walls, everything inside the bounds is walkable.
    private static OccupancyGrid createOccupancyGrid(final BoundingBox bounds) {
        return new OccupancyGrid() {
            // One Point2d is reused by every call and overwritten with the queried coordinates.
            private final Point2d point = new Point2d();

            @Override public boolean isWalkable(final double x, final double y) {
                point.x = x;
                point.y = y;
                return bounds.contains(point);
            }
            @Override public BoundingBox getBounds() {
                return bounds;
            }
        };
    }

    /**
     * Each missing source counts as UNBOUNDED and so places no limit; an RSSI region that is
     * present but isEmpty2 is treated as missing. Example: with only floorplan data, the result is
     * the floorplan bounds.
     */
    private static BoundingBox intersectBounds(
            final PlanogramData floorplanData,
            final OccupancyGrid occupancyGrid,
            final RssiRegion rssiData,
            final String debugString)
    {
        final BoundingBox floorplanBounds = floorplanData == null ?
                BoundingBox.UNBOUNDED :
                GridFrame.fromImageReference(floorplanData).getBounds();
        final BoundingBox occupancyBounds = occupancyGrid == null ?
                BoundingBox.UNBOUNDED :
                occupancyGrid.getBounds();
        final BoundingBox rssiBounds = rssiData != null && !rssiData.isEmpty2() ?
                rssiData.getBounds() : BoundingBox.UNBOUNDED;

        BoundingBox result = BoundingBox.UNBOUNDED;
        result = BoundingBox.intersect(result, floorplanBounds);
        result = BoundingBox.intersect(result, occupancyBounds);
        result = BoundingBox.intersect(result, rssiBounds);
        // A null intersection means the sources share no area. The floorplan bounds are used
        // instead (UNBOUNDED if there is no floorplan), the problem is reported, and construction
        // goes on.
        if (result == null) {
            result = floorplanBounds;
            ErrorHandler.report(new Exception(
                String.format("So, it looks like this floor %s is pretty broken. " +
                        "The walls (%s) and floorplan (%s) and rssi (%s) don't have intersecting bounds!",
                        debugString, occupancyBounds, floorplanBounds, rssiBounds)));
        }

        return result;
    }

    @Override
    public String describe() {
        // Same key function that FloorManager.isLoaded uses to look up floors.
        return FloorConfigIndex.floorKeyOf(floorConfig);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + describe();
    }

    /**
     * Any IOException or TException from a fetch propagates to the caller. The async loader
     * reports it and the blocking loader wraps it. SLAM initialization is never loaded here and is
     * always null.
     */
    public static StaticFloorEnvironment load(
            ImageLoaderFactory imageLoaderFactory,
            MapDataDownloader resourceRetriever,
            FloorConfiguration floor)
            throws IOException, TException {
        PlanogramData floorplanData = Strings.isNullOrEmpty(floor.planogram) ?
                null :
                resourceRetriever.getFloorplan(floor.planogram);
        OccupancyGrid occupancyGrid = Strings.isNullOrEmpty(floor.occupancyGrid) ?
                null :
                OccupancyMap.loadFromId(imageLoaderFactory, resourceRetriever, floor.occupancyGrid);
        MagneticFieldReference magnetometerData = Strings.isNullOrEmpty(floor.magnetometerReference) ?
                null :
                resourceRetriever.getMagrefInfo(floor.magnetometerReference);

        LocalJointRssiRegion loadRssi = Strings.isNullOrEmpty(floor.splitRssiMap) ?
                null :
                RssiMapLoader.load(resourceRetriever, floor.splitRssiMap);

        return new StaticFloorEnvironment(floor, floorplanData, occupancyGrid, magnetometerData,
                loadRssi, null);
    }

    /**
     * Null defaults for the data accessors; subclasses still have to supply the occupancy grid,
     * bounds and describe.
     */
    abstract static class BaseFloorEnvironment implements FloorEnvironment {
        @Override public MagneticFieldReference getMagnetometerData() {
            return null;
        }
        @Override public RssiRegion getRssiData() {
            return null;
        }
        @Override public FloorConfiguration getFloorConfig() {
            return null;
        }
        @Override public PlanogramData getFloorplanData() {
            return null;
        }

        @Override
        public SlamInitialization getSlamInitialization() {
            return null;
        }
    }
}
