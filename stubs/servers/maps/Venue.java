// The venue that every indoor stand-in shares: a small two-storey office, "Harbour House". The map
// server (MapServer) builds its map files from it, the phone's wifi stand-in hears its access
// points through rssi(), and the positioning server lists the same place.
//
// - Location group GROUP_ID ("Harbour House") with two locations, one floor each: FLOORS.
//   A location's id is also its floor's id and the name of every file of that floor
//   (location_configurations/<id>.bin, floorplans/<id>.bin and .png, occupancy_grids/<id>.bin and
//   .png, magrefs/<id>.bin, regions/<id>.bin, rssi_maps/<id>/...).
// - Every floor is WIDTH x HEIGHT metres. Coordinates are metres in the floor's frame: origin at
//   the outside bottom-left (south-west) corner, x east, y north. The floor's top-left corner is
//   at the floor's LatLon anchor, north up.
// - Walls (wall()), the same on both floors, on a grid of CELL-metre cells: the outer walls; a room
//   in the north-east corner (x 13..20, y 7..12) with a door in its south wall at x 15..16; a lift
//   shaft at x 1..3, y 1..3, walled all round (its inside cells are enclosed: nothing walks in).
//   The room is the floor's one named region (REGIONS).
// - ACCESS_POINTS: three on each floor (BSSID, SSID, channel frequency, position, floor).
// - rssi(): the one radio model: log-distance path loss from the AP, 4 dB for each wall the
//   straight line crosses, and 18 dB more through the slab when the AP is on the other floor.
package maps;

import java.util.List;

public final class Venue {
    public static final String GROUP_ID = "harbour-house";
    public static final String GROUP_NAME = "Harbour House";
    public static final double WIDTH = 20, HEIGHT = 12, CELL = 0.5, STOREY = 3.5;
    public static final int COLS = (int) (WIDTH / CELL), ROWS = (int) (HEIGHT / CELL);

    /** A floor (and the location that holds it): id, name, level, geo anchor of its top-left corner. */
    public static final class Floor {
        public final String id, name;
        public final int level;
        public final double lat, lon;

        Floor(String id, String name, int level, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.lat = lat;
            this.lon = lon;
        }

        /** Latitude and longitude of a point of this floor (metres east, north of its south-west corner). */
        public double[] latLon(double x, double y) {
            double metresPerDegree = 111_320;
            return new double[] {lat - (HEIGHT - y) / metresPerDegree,
                    lon + x / (metresPerDegree * Math.cos(Math.toRadians(lat)))};
        }
    }

    public static final class AccessPoint {
        public final String bssid, ssid, floorId;
        public final int frequency; // MHz
        public final double x, y;

        AccessPoint(String bssid, String ssid, int frequency, String floorId, double x, double y) {
            this.bssid = bssid;
            this.ssid = ssid;
            this.frequency = frequency;
            this.floorId = floorId;
            this.x = x;
            this.y = y;
        }

        /** The BSSID as the SDK keys it (AccessPoint.parseMacAddress). */
        public long mac() {
            return Long.parseLong(bssid.replace(":", ""), 16);
        }
    }

    /** A named rectangle of a floor. */
    public static final class Region {
        public final String name, floorId;
        public final double x0, y0, x1, y1;

        Region(String name, String floorId, double x0, double y0, double x1, double y1) {
            this.name = name;
            this.floorId = floorId;
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }
    }

    public static final Floor GROUND = new Floor("harbour-house-ground", "Harbour House, ground floor", 0, 47.37700, 8.54010);
    public static final Floor FIRST = new Floor("harbour-house-first", "Harbour House, first floor", 1, 47.37700, 8.54010);
    public static final List<Floor> FLOORS = List.of(GROUND, FIRST);

    public static final List<AccessPoint> ACCESS_POINTS = List.of(
            new AccessPoint("02:48:48:00:00:01", "HarbourHouse", 2412, GROUND.id, 3, 9),
            new AccessPoint("02:48:48:00:00:02", "HarbourHouse", 2437, GROUND.id, 10, 3),
            new AccessPoint("02:48:48:00:00:03", "HarbourHouse-Guest", 2462, GROUND.id, 17, 10),
            new AccessPoint("02:48:48:00:01:01", "HarbourHouse", 2462, FIRST.id, 5, 5),
            new AccessPoint("02:48:48:00:01:02", "HarbourHouse", 2412, FIRST.id, 15, 3),
            new AccessPoint("02:48:48:00:01:03", "HarbourHouse-Guest", 2437, FIRST.id, 16, 10));

    public static final List<Region> REGIONS = List.of(
            new Region("Meeting room", GROUND.id, 13.5, 7.5, 19.5, 11.5),
            new Region("Kitchen", FIRST.id, 13.5, 7.5, 19.5, 11.5));

    private Venue() {}

    public static Floor floor(String id) {
        for (Floor floor : FLOORS) {
            if (floor.id.equals(id)) return floor;
        }
        throw new IllegalArgumentException("no floor " + id);
    }

    /** Whether the cell (column from the west, row from the south) is wall. */
    public static boolean wallCell(int col, int row) {
        if (col <= 0 || row <= 0 || col >= COLS - 1 || row >= ROWS - 1) return true;
        double x = col * CELL, y = row * CELL;
        boolean roomWest = x == 13 && y >= 7;
        boolean roomSouth = y == 7 && x >= 13 && (x < 15 || x >= 16);
        boolean shaft = x >= 1 && x < 3 && y >= 1 && y < 3 && (x == 1 || x == 2.5 || y == 1 || y == 2.5);
        return roomWest || roomSouth || shaft;
    }

    /** Whether the point (metres) lies in a wall; points off the floor count as wall. */
    public static boolean wall(double x, double y) {
        return x < 0 || y < 0 || x >= WIDTH || y >= HEIGHT || wallCell((int) (x / CELL), (int) (y / CELL));
    }

    /** The level (dBm) at which a phone at (x, y) of the given floor hears the access point. */
    public static double rssi(AccessPoint ap, String floorId, double x, double y) {
        int storeys = Math.abs(floor(floorId).level - floor(ap.floorId).level);
        double distance = Math.max(1, Math.sqrt(
                (x - ap.x) * (x - ap.x) + (y - ap.y) * (y - ap.y) + Math.pow(storeys * STOREY, 2)));
        return -35 - 28 * Math.log10(distance) - 4 * wallsBetween(ap.x, ap.y, x, y) - 18 * storeys;
    }

    /** How many walls the straight line between two points crosses (entries into wall cells). */
    static int wallsBetween(double x0, double y0, double x1, double y1) {
        int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / (CELL / 4));
        int walls = 0;
        boolean inWall = wall(x0, y0);
        for (int i = 1; i <= steps; i++) {
            boolean here = wall(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            if (here && !inWall) walls++;
            inWall = here;
        }
        return walls;
    }
}
