/*
 * Decides whether a 2D point is walkable and reports the area it covers, with subclasses supplying
 * both. moveParticle uses isWalkable to accept or reject one particle step. A step whose
 * destination is not walkable puts the particle back at its start position and floor.
 */
package com.daltato.floor2;

import com.daltato.navigation.BoundingBox;
import com.daltato.particle.Particle;

/**
 * Represents the hull of 2D space that can be traversed.
 *
 */
public abstract class OccupancyGrid {

    public void moveParticle(
            double fromX, double fromY,
            FloorEnvironment fromFloor,
            double toX, double toY,
            FloorEnvironment toFloor,
            Particle particle
    ) {
        // The destination floor's grid must be this one, so moves between floors with different
        // grids throw instead of being checked against the wrong walls.
        if (toFloor.getOccupancyGrid() != this) {
            throw new UnsupportedOperationException(
                "It looks like you've started implementing motion portals again. " +
                "This is a safety check against potential future bugs. " +
                "The reason is that isWalkable is called on floor2 but not floor0, " +
                "and once motion updates can occur across multiple floors, " +
                "you'll probably want to refactor this so that you don't pass in " +
                "floor0 and floor2 if one of them is guaranteed to be _this_"
            );
        }
        // Only the end point is tested, not the path between the two points.
        boolean destinationIsWalkable = isWalkable(toX, toY);

        if (!destinationIsWalkable) {
            particle.positionX = fromX;
            particle.positionY = fromY;
            particle.setFloor(fromFloor);
        } else {
            particle.positionX = toX;
            particle.positionY = toY;
            particle.setFloor(toFloor);
        }
    }

    public abstract boolean isWalkable(double x, double y);
    public abstract BoundingBox getBounds();
}
