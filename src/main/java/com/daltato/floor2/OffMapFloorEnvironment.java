/*
 * Sentinel environment for when no floor applies: it has no occupancy grid, returns null for every
 * data accessor through the base class, describes itself as "OffMap" and throws from getBounds.
 */
package com.daltato.floor2;

import com.daltato.navigation.BoundingBox;

/**
 * Only loaded if user is not near any floors.
 */
@SuppressWarnings("WeakerAccess")
final class OffMapFloorEnvironment extends StaticFloorEnvironment.BaseFloorEnvironment {

    @Override
    public OccupancyGrid getOccupancyGrid() {
        return null;
    }

    @Override
    public String describe() {
        return "OffMap";
    }

    @Override
    public BoundingBox getBounds() {
        throw new UnsupportedOperationException("TODO(jdoe): Where do particles generate if they are outdoors?");
    }
}
