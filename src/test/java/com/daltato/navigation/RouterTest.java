/*
 * Tests Router over an in-memory OccupancyGrid whose walkability check truncates coordinates to
 * whole 1 m cells and looks them up in a blocked set. The tests check that routes go round a
 * blocked cell, that a point route ends exactly on its target, and that an enclosed cell gives
 * null while open cells can still be reached.
 */
package com.daltato.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.OccupancyGrid;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Routing over a 5 x 5 m floor of 1 m cells, with the given cells blocked. */
public class RouterTest {
  private static Router router(final Set<List<Integer>> blocked) {
    return new Router(new OccupancyGrid() {
      @Override public boolean isWalkable(double x, double y) {
        // Truncation maps any point in a cell to that cell: (2.7, 2.1) becomes [2, 2] and is
        // blocked when [2, 2] is in the set.
        return !blocked.contains(List.of((int) x, (int) y));
      }

      @Override public BoundingBox getBounds() {
        return new BoundingBox(0, 0, 5, 5);
      }
    }, 1);
  }

  @Test
  public void routeGoesAroundABlockedCell() {
    Router router = router(Set.of(List.of(2, 2)));
    // The target box lies inside cell (3, 2), right of the blocked cell (2, 2), with the start in
    // cell (1, 2) on its left.
    List<Point2d> route = router.routeToRegion(new Point2d(1.5, 2.5), new BoundingBox(3.2, 2.2, 3.8, 2.8));

    assertEquals(new Point2d(1.5, 2.5), route.get(0));
    // A region route ends at the centre of the target cell, (3.5, 2.5), rather than at a point
    // inside the box.
    assertEquals(new Point2d(3.5, 2.5), route.get(route.size() - 1));
    assertEquals(4, route.size()); // the start, its cell, a diagonal step past the block, the end
    for (Point2d p : route) {
      assertFalse("through the blocked cell: " + route, (int) p.x == 2 && (int) p.y == 2);
    }
    // a point route ends on the point itself
    Point2d end = new Point2d(3.6, 2.4);
    Point2d last = null;
    for (Point2d p : router.route(new Point2d(1.5, 2.5), end)) {
      last = p;
    }
    assertEquals(end, last);
  }

  @Test
  public void noRouteToAnEnclosedCell() {
    // These eight cells ring cell (2, 2) on every side and every diagonal.
    Router router = router(Set.of(List.of(1, 1), List.of(2, 1), List.of(3, 1), List.of(1, 2),
        List.of(3, 2), List.of(1, 3), List.of(2, 3), List.of(3, 3)));

    assertNull(router.routeToRegion(new Point2d(0.5, 0.5), new BoundingBox(2.2, 2.2, 2.8, 2.8)));
    assertNull(router.route(new Point2d(0.5, 0.5), new Point2d(2.5, 2.5)));
    // Cell (4, 4) lies outside the ring and can still be reached by going round it.
    assertTrue(router.routeToRegion(new Point2d(0.5, 0.5), new BoundingBox(4.2, 4.2, 4.8, 4.8)).size() > 1);
  }
}
