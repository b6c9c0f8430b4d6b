/*
 * Plans paths by laying a square grid of cells over an occupancy grid's bounds and running a
 * lowest-cost-first search between cell centres. The constructor samples the grid once per cell
 * into occupied and precomputes which moves are open; searches then read only these arrays. route
 * joins up to three pieces: a walk from each unmarked end to its cheapest marked cell, and an
 * open-move route between the resulting points. Both kinds of walk share one search routine, which
 * differs only in its stop test and in whether moves must be open.
 */
package com.daltato.navigation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.OccupancyGrid;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Router {

    public enum RouteMode {
        STRICT,
        NORMAL,
        DISTANCE,
    }

    /**
     * Routes between two universal points. An end whose nearest cell isn't marked in the occupancy grid
     * is first walked to the nearest cell that is. Null when there is no route.
     */
    public Iterable<Point2d> route(final Point2d ultimateStart, final Point2d ultimateEnd) {
        Point2d start = ultimateStart;
        Point2d end = ultimateEnd;
        List<Point2d> fromStart = Collections.emptyList();

        // When the start's nearest cell is unmarked, the code walks over any in-bounds cells to
        // the cheapest marked one; that cell's centre, the walk's last point, becomes the start of
        // the open route.
        if (!this.isNearestOccupied(ultimateStart)) {
            fromStart = this.searchToUnoccupied(ultimateStart);
            if (fromStart == null) { this.log.error("NOT ROUTABLE TO OUTSIDE (start) {} = {}", this.describe(ultimateStart), ultimateStart); return null; }
            start = fromStart.get(fromStart.size() - 1);
        }

        Iterable<Point2d> toEnd = Collections.emptyList();
        if (!this.isNearestOccupied(ultimateEnd)) {
            List<Point2d> fromEnd = this.searchToUnoccupied(ultimateEnd);
            if (fromEnd == null) { this.log.error("NOT ROUTABLE TO OUTSIDE (end) {} = {}", this.describe(ultimateEnd), ultimateEnd); return null; }
            end = fromEnd.get(fromEnd.size() - 1);
            // The walk was searched outward from ultimateEnd, so it is reversed to run from the
            // marked cell to ultimateEnd, ready to be appended last.
            toEnd = Lists.reverse(fromEnd);
        }


        Iterable<Point2d> middle = this.routeBetween(start, end);
        if (fromStart == null) this.log.error("NO route (start) from {} to {}", this.describe(ultimateStart), this.describe(start));
        if (middle == null) {
            this.log.error("NO route (open) from " + this.describe(start) + " = " + start +" to " + this.describe(end) +" = " + end);
            this.log.warn("For debugging (start) {} , {} ", isNearestOccupied(ultimateStart), isNearestOccupied(start));
            this.log.warn("For debugging (end) {} , {} ", isNearestOccupied(ultimateEnd), isNearestOccupied(end));
        }
        if (toEnd == null) this.log.error("NO route (end) from {} to {}", this.describe(end), this.describe(ultimateEnd));
        // The pieces run in order: start walk, open route, reversed end walk. A walk that is not
        // needed is an empty list, so only a missing open route yields null here.
        return middle == null ? null : Iterables.concat(fromStart, middle, toEnd);
    }

    private Logger log;
    private GridFrame frame;
    /**
     * True only when this cell and the neighbour the direction reaches are both marked and the
     * neighbour lies inside the grid.
     */
    private boolean open[][][]; // [cells[x][y] -> Neighborhood.count]
    /**
     * True where the occupancy grid reports the cell's universal centre as walkable; both stop
     * tests and open moves are built on it.
     */
    private boolean occupied[][];
    private int width;
    private int height;

    private Neighborhood moves;

    /**
     * Routes over cells of cellSize covering the grid's bounds. A cell is routable when the grid
     * is walkable at its centre; the eight moves to the neighbouring cells are open between
     * routable cells and cost their length.
     */
    public Router(OccupancyGrid grid, double cellSize) {
        this.log = LoggerFactory.getLogger(Router.class);
        this.frame = GridFrame.fromAreaAndCellSize(grid.getBounds(), cellSize);
        // The frame's bounds start at -0.5 and end half a cell past the last index, so top-right
        // plus 0.5 is the cell count; for example, a width of 10 with cellSize 3 needs ceil(3.33)
        // = 4 cells, giving top-right x = 3.5 and width = 4.
        this.width = (int) Math.round(this.frame.getTopRight().x + 0.5);
        this.height = (int) Math.round(this.frame.getTopRight().y + 0.5);
        this.moves = new Neighborhood();
        this.moves.count = 8;
        this.moves.stepLength = cellSize;
        // Keeps only the first eight offsets: four orthogonal moves and then four diagonal
        // single-cell moves.
        this.moves.dx = Arrays.copyOf(Neighborhood.offsetsX, 8);
        this.moves.dy = Arrays.copyOf(Neighborhood.offsetsY, 8);
        this.moves.cost = new double[8];
        this.occupied = new boolean[this.width][this.height];
        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                Point2d centre = this.frame.new GridIndex(x, y).toLocal().toUniversal();
                this.occupied[x][y] = grid.isWalkable(centre.x, centre.y);
            }
        }
        this.open = new boolean[this.width][this.height][8];
        for (int i = 0; i < 8; ++i) {
            // The cost multiplier is the offset's length, 1 for orthogonal moves and about 1.414
            // for diagonal ones.
            this.moves.cost[i] = Math.hypot(this.moves.dx[i], this.moves.dy[i]);
            for (int x = 0; x < this.width; ++x) {
                for (int y = 0; y < this.height; ++y) {
                    int nx = x + this.moves.dx[i];
                    int ny = y + this.moves.dy[i];
                    // Openness depends only on the two end cells, so a diagonal move is open even
                    // if both orthogonal cells beside it are unmarked.
                    this.open[x][y][i] = this.occupied[x][y] && nx >= 0 && ny >= 0 && nx < this.width && ny < this.height && this.occupied[nx][ny];
                }
            }
        }
    }

    private Iterable<Point2d> routeBetween(final Point2d start, final Point2d end) {
        GridFrame.LocalPoint localEnd = frame.new LocalPoint(end);
        // The target box extends a quarter cell past the indices bracketing the end, so it covers
        // up to four cell centres; for example, local (2.3, 5.7) gives x from 1.75 to 3.25 and y
        // from 4.75 to 6.25, holding centres (2,5), (2,6), (3,5) and (3,6).
        double gridRadius = 0.25;

        final double left = Math.floor(localEnd.x) - gridRadius;
        final double right = Math.ceil(localEnd.x) + gridRadius;
        final double bottom = Math.floor(localEnd.y) - gridRadius;
        final double top = Math.ceil(localEnd.y) + gridRadius;

        final BoundingBox endPoint = new BoundingBox(frame.new LocalPoint(left, bottom).toUniversal(),
                                                     frame.new LocalPoint(right, top).toUniversal());

        Iterable<Point2d> route = routeToRegion(start, endPoint);
        // The search ends on a cell centre, so the exact end point is appended.
        if (route != null) { route = Iterables.concat(route, Lists.newArrayList(end)); }
        return route;
    }

    private List<Point2d> searchToUnoccupied(final Point2d start) {
        final Router router = this;

        // Stops on the first marked cell taken from the queue, which is the cheapest one
        // reachable; if a seed is marked, it stops at once.
        Router.StopCriteria stopOnUnoccupied = new StopCriteria() {
            @Override
            public boolean matches(SearchNode node) {
                return router.isCellOccupied(node.cell);
            }
        };

        return this.search(start, stopOnUnoccupied, Router.Connectivity.OCCUPIED);
    }

    public List<Point2d> routeToRegion(final Point2d start, final BoundingBox end) {
        StopCriteria stopCriteria = new StopCriteria() {
            @Override
            public boolean matches(SearchNode node) {
                GridFrame.GridIndex pos = node.cell;
                // Matches a cell whose universal centre lies in the box, with the edges included.
                return end.contains(pos.toLocal().toUniversal());
            }
        };
        return this.search(start, stopCriteria, Router.Connectivity.NORMAL);
    }

    /**
     * NORMAL follows only precomputed open moves; OCCUPIED allows any move that stays inside the
     * grid.
     */
    private enum Connectivity {
        NORMAL,
        OCCUPIED,
    }

    /**
     * Ordered by cost alone; equality needs both the same cell and the same cost, which the
     * seeding step's contains check relies on.
     */
    private static class SearchNode implements Comparable<SearchNode> {
        public final GridFrame.GridIndex cell;
        public final double cost;

        SearchNode(GridFrame.GridIndex data, double cost) {
            this.cell = data;
            this.cost = cost;
        }

        @Override
        public int compareTo(SearchNode other) {
            return new Double(this.cost).compareTo(other.cost);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }

            Router.SearchNode node = (Router.SearchNode) o;
            if (Double.compare(node.cost, this.cost) != 0) {
                return false;
            }
            return this.cell != null ? this.cell.equals(node.cell) : node.cell == null;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = this.cell != null ? this.cell.hashCode() : 0;
            temp = this.cost != 0.0D ? Double.doubleToLongBits(this.cost) : 0;
            result = 31 * result + (int)(temp ^ temp >>> 32);
            return result;
        }
    }

    public static class Neighborhood
    {
        /**
         * Holds eight single-cell moves (orthogonal first, then diagonal) followed by eight
         * two-by-one jumps.
         */
        private static final int[] offsetsX = {0, 1, 0, -1, 1, 1, -1, -1, 1, 2, 2, 1, -1, -2, -2, -1};
        private static final int[] offsetsY = {1, 0, -1, 0, 1, -1, -1, 1, 2, 1, -1, -2, -2, -1, 1, 2};
        public double stepLength; // base cost of a single step
        public int[] dx, dy; // cell offsets per direction
        public double[] cost; // cost multiplier per direction
        public int count; // number of directions to test
    }

    public interface StopCriteria {
        boolean matches(Router.SearchNode node);
    }

    // Lowest-cost-first search over grid cells, starting from the four cells around start, until the stop
    // criteria matches. Returns null when no reachable cell matches.
    private List<Point2d> search(final Point2d start, Router.StopCriteria end, Router.Connectivity searchType) {
        // Seed cells map to themselves, which tells reconstructPath where to stop.
        GridFrame.GridIndex[][] prev = new GridFrame.GridIndex[this.width][this.height];

        double[][] cost = new double[this.width][this.height];
        for (int i = 0; i < cost.length; ++i) {
            Arrays.fill(cost[i], Double.POSITIVE_INFINITY);
        }

        GridFrame.LocalPoint local = Objects.requireNonNull(this.frame).new LocalPoint(start);
        // Seeds are the cells whose indices bracket the start; for example, local (2.4, 3.0)
        // yields only (3,3) and (2,3), because ceil and floor agree on an integer.
        GridFrame.GridIndex closest[] = {
                this.frame.new GridIndex((int) Math.ceil(local.x), (int) Math.ceil(local.y)),
                this.frame.new GridIndex((int) Math.floor(local.x), (int) Math.ceil(local.y)),
                this.frame.new GridIndex((int) Math.ceil(local.x), (int) Math.floor(local.y)),
                this.frame.new GridIndex((int) Math.floor(local.x), (int) Math.floor(local.y))};

        PriorityQueue<Router.SearchNode> queue = new PriorityQueue<>();

        Router.SearchNode point = null;
        GridFrame.GridIndex pos;
        for (int i = 0; i < closest.length; ++i) {
            point = new Router.SearchNode(closest[i], 0.0D);
            // Duplicate seeds share the same cell and cost 0, so contains finds them and each cell
            // is queued only once.
            if (!queue.contains(point)) {
                prev[closest[i].column][closest[i].row] = closest[i];
                queue.add(point);
                cost[closest[i].column][closest[i].row] = 0.0D;
            }
        }

        while (!queue.isEmpty()) {
            point = queue.remove();
            pos = point.cell;
            final double top = point.cost;
            final double topCellCost = cost[pos.column][pos.row];
            // A cell is queued again each time its cost drops, so an entry costing more than the
            // recorded best is stale and skipped.
            if (top > topCellCost) { continue; }

            // Because the test runs after removal, the first match is the cheapest matching cell;
            // the route is the start point followed by cell centres from the seed to that cell.
            if (end.matches(point)) {
                LinkedList<Point2d> route = reconstructPath(prev, pos);
                route.addFirst(start);
                return route;
            }
            int nx; int ny;
            for (int i = 0; i < this.moves.count; ++i) {
                nx = point.cell.column + this.moves.dx[i];
                ny = point.cell.row + this.moves.dy[i];
                boolean allowed; Router.Connectivity sway = searchType;
                switch (sway) {
                    case NORMAL:
                        allowed = this.open[pos.column][pos.row][i];
                        break;
                    case OCCUPIED:
                        allowed = nx >= 0 && ny >= 0 && nx < this.width && ny < this.height;
                        break;
                    default:
                        throw new AssertionError("Every NodeConnectivityType must be accounted for. This code is bad. It's not bad data.");
                }

                if (!allowed) continue;
                // For example, with stepLength 0.5 a diagonal move adds 0.5 × 1.414 ≈ 0.707.
                final double moveCost = this.moves.stepLength * this.moves.cost[i];
                final double cinc = (point.cost + moveCost);
                // lowest value gets visited first
                final double nodeVal = cost[nx][ny];
                // The strict comparison keeps the first parent found when two paths tie.
                if (cinc < nodeVal) {
                    prev[nx][ny] = pos;
                    cost[nx][ny] = cinc;
                    queue.add(new Router.SearchNode(Objects.requireNonNull(this.frame).new GridIndex(nx, ny), cinc));
                }
            }
        }
        return null;
    }

    private LinkedList<Point2d> reconstructPath(GridFrame.GridIndex[][] pointPrev, GridFrame.GridIndex point) {
        LinkedList<Point2d> route = new LinkedList<>();
        // Compares by identity: a seed's prev entry is the same GridIndex object held by its queue
        // node. addFirst orders the route from seed to target.
        while (pointPrev[point.column][point.row] != point) {
            route.addFirst(point.toLocal().toUniversal());
            point = pointPrev[point.column][point.row];
        }
        route.addFirst(point.toLocal().toUniversal());
        return route;
    }

    private boolean isNearestOccupied(Point2d p) {
        // Rounds to the nearest cell, so the point must lie within the grid or the array read
        // fails.
        GridFrame.GridIndex nearestNode = this.frame.new LocalPoint(p).toIndex();
        return this.isCellOccupied(nearestNode);
    }

    private boolean isCellOccupied(GridFrame.GridIndex nodeData) {
        return this.occupied[nodeData.column][nodeData.row];
    }

    private String describe(Point2d p) {
        return this.frame.new LocalPoint(p).toString();
    }
}
