// Stand-in for the SDK's map server, http://maps.example/static/v3/base.local/ (LocalizerService),
// on the local HTTP server (local.Local). It builds the map files of the venue (Venue) in memory
// at start, with the SDK's own Thrift structs and ThriftFiles, and serves them as a static file
// server does: GET gives the file with Last-Modified (the time the server built it) and
// Content-Length; a path it doesn't hold is 404. Repeated slashes in a path count as one, as web
// servers take them. stop() takes its paths off the local server (404 for all) until resume();
// slow(ms) makes each answer take that long, as over a slow network.
// Files: location_groups/<group>.bin; for each location (= floor, see Venue)
// location_configurations, floorplans (.bin and .png), occupancy_grids (.bin and .png), magrefs,
// regions, rssi_maps/<id>/metadata.metabin and wifi.<mac> for each access point heard there, and
// location_version_data/<id>.bin: the version map (path to Last-Modified millis) and size map
// (path to bytes) of every file of that location.
package maps;

import com.daltato.data.RegionData;
import com.daltato.data.RegionList;
import com.daltato.datarun.model.BoundedCellCoordinateFrame;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;
import com.daltato.datarun.model.ImageMetadata;
import com.daltato.datarun.model.LatLon;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.datarun.model.OccupancyData;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.datarun.model.VersionData;
import com.daltato.geo.fixedpoint.ApRssiMap;
import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.util.AccessPoint;
import com.daltato.util.ThriftFiles;
import com.daltato.util.stats.MathUtil;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import local.Local;

public final class MapServer {
    public static final String BASE = "/static/v3/base.local/";
    /** Floorplan image pixels per metre. */
    private static final int PLAN_SCALE = 10;

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final long lastModified = System.currentTimeMillis() / 1000 * 1000;
    private final List<String> requests = new ArrayList<>();
    private long slow;

    /** Builds the venue's files and adds the server's path to the local HTTP server (started if it is not). */
    public static MapServer start() throws Exception {
        MapServer server = new MapServer();
        MultiLocationData group = new MultiLocationData();
        group.id = Venue.GROUP_ID;
        group.name = Venue.GROUP_NAME;
        group.locationConfigIds = new ArrayList<>();
        for (Venue.Floor floor : Venue.FLOORS) {
            group.locationConfigIds.add(floor.id);
            server.addLocation(floor);
        }
        server.files.put("location_groups/" + group.id + ".bin", ThriftFiles.toBytes(group));
        Local.http().createContext(BASE, server::serve);
        return server;
    }

    /** The paths asked for so far (relative to the base URL), oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Takes the server's paths off the local HTTP server: every file is 404 until resume(). */
    public void stop() throws IOException {
        Local.http().removeContext(BASE);
    }

    public void resume() throws IOException {
        Local.http().createContext(BASE, this::serve);
    }

    /** Each answer takes that long from now on (0: at once). */
    public synchronized void slow(long millis) {
        slow = millis;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(slow);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = exchange.getRequestURI().getPath().replaceAll("//+", "/").substring(BASE.length());
        requests.add(path);
        byte[] file = "GET".equals(exchange.getRequestMethod()) ? files.get(path) : null;
        if (file == null) {
            Local.reply(exchange, 404, "text/plain", "Not found: " + path);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(lastModified).atOffset(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /** Writes every file of a location (one floor), then its version data. */
    private void addLocation(Venue.Floor floor) throws Exception {
        String id = floor.id;
        Map<String, byte[]> own = new LinkedHashMap<>();

        FloorConfiguration floorConfig = new FloorConfiguration();
        floorConfig.configurationId = id;
        floorConfig.id = id;
        floorConfig.description = floor.name;
        floorConfig.shortDescription = String.valueOf(floor.level);
        floorConfig.planogram = id;
        floorConfig.occupancyGrid = id;
        floorConfig.regionSet = id;
        floorConfig.magnetometerReference = id;
        floorConfig.splitRssiMap = id;
        LocationConfiguration location = new LocationConfiguration();
        location.id = id;
        location.description = floor.name;
        location.floorConfigurations = List.of(floorConfig);
        location.locationGroupId = Venue.GROUP_ID;
        own.put("location_configurations/" + id + ".bin", ThriftFiles.toBytes(location));

        // Image frames: origin at the centre of the top-left pixel, y down.
        PlanogramData floorplan = new PlanogramData();
        floorplan.id = "floorplans/" + id + ".bin";
        floorplan.image = image(floorplan.id.replace(".bin", ".png"), Venue.WIDTH * PLAN_SCALE, Venue.HEIGHT * PLAN_SCALE);
        floorplan.transform = imageFrame(1.0 / PLAN_SCALE);
        double[] topLeft = floor.latLon(0, Venue.HEIGHT), bottomRight = floor.latLon(Venue.WIDTH, 0);
        floorplan.topLeftLatLon = new LatLon(topLeft[0], topLeft[1]);
        floorplan.bottomRightLatLon = new LatLon(bottomRight[0], bottomRight[1]);
        own.put(floorplan.id, ThriftFiles.toBytes(floorplan));
        own.put(floorplan.image.id, png(id, PLAN_SCALE * Venue.CELL, true));

        OccupancyData occupancy = new OccupancyData();
        occupancy.id = "occupancy_grids/" + id + ".bin";
        occupancy.image = image("occupancy_grids/" + id + ".png", Venue.COLS, Venue.ROWS);
        occupancy.transform = imageFrame(Venue.CELL);
        own.put(occupancy.id, ThriftFiles.toBytes(occupancy));
        own.put(occupancy.image.id, png(id, 1, false));

        MagneticFieldReference magref = new MagneticFieldReference();
        magref.universalHeadingTowardMagneticNorth = Math.PI / 2; // north is +y
        magref.sigma = 5;
        own.put("magrefs/" + id + ".bin", ThriftFiles.toBytes(magref));

        RegionList regions = new RegionList();
        regions.regions = new ArrayList<>();
        for (Venue.Region region : Venue.REGIONS) {
            if (!region.floorId.equals(id)) continue;
            RegionData data = new RegionData();
            data.regionName = region.name;
            data.bottomLeft = new Point2d(region.x0, region.y0);
            data.topRight = new Point2d(region.x1, region.y1);
            regions.regions.add(data);
        }
        own.put("regions/" + id + ".bin", ThriftFiles.toBytes(regions));

        addRssiMaps(id, own);

        VersionData versions = new VersionData();
        versions.versionMap = new HashMap<>();
        versions.sizeMap = new HashMap<>();
        for (Map.Entry<String, byte[]> file : own.entrySet()) {
            versions.versionMap.put(file.getKey(), lastModified);
            versions.sizeMap.put(file.getKey(), (long) file.getValue().length);
        }
        files.putAll(own);
        files.put("location_version_data/" + id + ".bin", ThriftFiles.toBytes(versions));
    }

    /**
     * One map per access point heard on the floor (a survey there hears the other floor's through
     * the slab), on 1 m cells (origin at the centre of the south-west cell, y up).
     */
    private static void addRssiMaps(String floorId, Map<String, byte[]> own) throws Exception {
        int rows = (int) Venue.HEIGHT, cols = (int) Venue.WIDTH;
        RssiMapMetadata metadata = new RssiMapMetadata();
        metadata.boundsX = new Point2d(0, 0);
        metadata.boundsY = new Point2d(Venue.WIDTH, Venue.HEIGHT);
        metadata.macAddresses = new ArrayList<>();
        MathUtil.MomentAccumulator global = new MathUtil.MomentAccumulator();
        for (Venue.AccessPoint ap : Venue.ACCESS_POINTS) {
            ApRssiMap map = new ApRssiMap();
            map.coordinateFrame = new BoundedCellCoordinateFrame(rows, cols,
                    new HomogeneousOrthonormalMatrix2d(new Point2d(0.5, 0.5), 1, true));
            map.setMacAddress(ap.mac());
            map.rayleighModeDbm = new ArrayList<>();
            map.cellCertainty = new ArrayList<>();
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    double dbm = Venue.rssi(ap, floorId, col + 0.5, row + 0.5);
                    map.rayleighModeDbm.add(dbm);
                    map.cellCertainty.add(1.0);
                    global.add(dbm, 1);
                }
            }
            String mac = AccessPoint.formatMacAddress(ap.mac());
            metadata.macAddresses.add(mac);
            own.put("rssi_maps/" + floorId + "/wifi." + mac, ThriftFiles.toBytes(map));
        }
        metadata.globalStats = global.toCentralMoments();
        own.put("rssi_maps/" + floorId + "/metadata.metabin", ThriftFiles.toBytes(metadata));
    }

    private static ImageMetadata image(String id, double width, double height) {
        ImageMetadata image = new ImageMetadata();
        image.id = id;
        image.width = (int) width;
        image.height = (int) height;
        return image;
    }

    /** The frame of an image whose pixels are the given size (metres), north up. */
    private static HomogeneousOrthonormalMatrix2d imageFrame(double pixel) {
        return new HomogeneousOrthonormalMatrix2d(new Point2d(pixel / 2, Venue.HEIGHT - pixel / 2), pixel, false);
    }

    /**
     * The floor's walls as a PNG with the given pixels per cell: black on white for the occupancy
     * grid, or the floorplan's colours (dark grey walls, the named rooms tinted).
     */
    private static byte[] png(String floorId, double scale, boolean plan) throws IOException {
        int width = (int) (Venue.COLS * scale), height = (int) (Venue.ROWS * scale);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int px = 0; px < width; px++) {
            for (int py = 0; py < height; py++) {
                double x = (px + 0.5) / scale * Venue.CELL, y = Venue.HEIGHT - (py + 0.5) / scale * Venue.CELL;
                int colour = Venue.wall(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                if (plan && Venue.wall(x, y)) colour = 0xFF404040;
                for (Venue.Region region : Venue.REGIONS) {
                    boolean inside = x >= region.x0 && x < region.x1 && y >= region.y0 && y < region.y1;
                    if (plan && inside && region.floorId.equals(floorId)) colour = 0xFFCCE0FF;
                }
                image.setRGB(px, py, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private MapServer() {}
}
