// Stand-in for Google's geocoding and static map services on the local HTTP server (local.Local):
// http://maps.googleapis.com/maps/api/geocode/json?latlng=LAT,LON answers with the nearest known
// address (street number, route, locality), or ZERO_RESULTS when none is within REACH metres;
// http://maps.google.com/maps/api/staticmap?size=WxH&zoom=Z&center=LAT,LON answers with a plain
// PNG: a light ground with a dot for each known address, placed by the Web Mercator projection.
// ADDRESSES is the one data set of this machine's geography: the phone's Geocoder (GeocoderShadow)
// and the messaging server's meeting places take their addresses from nearest() too. The known
// addresses lie around CENTRE, the venue's position, at offsets in metres.
package geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import local.Local;

import maps.Venue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeoServer {
    /** The venue's position (latitude, longitude): the middle of its ground floor. */
    public static final double[] CENTRE = Venue.GROUND.latLon(Venue.WIDTH / 2, Venue.HEIGHT / 2);
    /** Farther than this from every known address, there is no address. */
    public static final double REACH = 2000;

    /** A known address: street number and route (either may be empty), locality, position. */
    public static final class Address {
        public final String number, route, locality;
        public final double lat, lon;

        Address(double east, double north, String number, String route, String locality) {
            double[] p = offset(east, north);
            this.lat = p[0];
            this.lon = p[1];
            this.number = number;
            this.route = route;
            this.locality = locality;
        }

        /** "12 Quay Street", or the locality where there is no route. */
        public String street() {
            return route.isEmpty() ? locality : (number + " " + route).trim();
        }
    }

    public static final List<Address> ADDRESSES = List.of(
            new Address(0, 0, "1", "Quay Street", "Harbourtown"),
            new Address(60, 40, "8", "Quay Street", "Harbourtown"),
            new Address(-70, 30, "3", "Rope Walk", "Harbourtown"),
            new Address(120, -60, "21", "Mill Lane", "Harbourtown"),
            new Address(-150, -90, "5", "Chandler Row", "Harbourtown"),
            new Address(200, 150, "14", "Lighthouse Road", "Harbourtown"),
            new Address(-240, 180, "2", "Anchor Square", "Harbourtown"),
            new Address(300, -220, "30", "Mill Lane", "Harbourtown"),
            new Address(-320, -260, "9", "Net Makers' Yard", "Harbourtown"),
            new Address(420, 60, "", "", "Harbourtown"),
            new Address(-500, 400, "41", "Ferry Road", "Old Wharf"),
            new Address(650, -500, "7", "Station Road", "Old Wharf"));

    /** Latitude and longitude of the point that many metres east and north of CENTRE. */
    public static double[] offset(double east, double north) {
        double metresPerDegree = 111_320;
        return new double[] {CENTRE[0] + north / metresPerDegree,
                CENTRE[1] + east / (metresPerDegree * Math.cos(Math.toRadians(CENTRE[0])))};
    }

    /** Metres between two points (equirectangular; these are short distances). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6_371_000;
    }

    /** The known address nearest to the point, or null when none is within REACH. */
    public static Address nearest(double lat, double lon) {
        Address best = null;
        for (Address a : ADDRESSES) {
            if (best == null || distance(lat, lon, a.lat, a.lon) < distance(lat, lon, best.lat, best.lon)) best = a;
        }
        return best != null && distance(lat, lon, best.lat, best.lon) <= REACH ? best : null;
    }

    /** Puts the two services on the local HTTP server (started if it is not). */
    public static void start() throws IOException {
        HttpServer http = Local.http();
        for (String path : new String[] {"/maps/api/geocode/json", "/maps/api/staticmap"}) {
            try {
                http.removeContext(path);
            } catch (IllegalArgumentException none) {
                // not there yet
            }
        }
        http.createContext("/maps/api/geocode/json", GeoServer::geocode);
        http.createContext("/maps/api/staticmap", GeoServer::staticMap);
    }

    private static void geocode(HttpExchange exchange) throws IOException {
        try {
            String[] latLng = query(exchange).get("latlng").split(",");
            Address a = nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            JSONArray results = new JSONArray();
            if (a != null) {
                JSONArray components = new JSONArray();
                if (!a.number.isEmpty()) components.put(component(a.number, "street_number"));
                if (!a.route.isEmpty()) components.put(component(a.route, "route"));
                components.put(component(a.locality, "locality"));
                results.put(new JSONObject().put("formatted_address", a.street() + (a.route.isEmpty() ? "" : ", " + a.locality))
                        .put("address_components", components));
            }
            Local.reply(exchange, 200, "application/json",
                    new JSONObject().put("status", a == null ? "ZERO_RESULTS" : "OK").put("results", results).toString());
        } catch (Exception e) {
            Local.reply(exchange, 400, "application/json", "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
        }
    }

    private static JSONObject component(String name, String type) throws Exception {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
    }

    private static void staticMap(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String[] size = q.getOrDefault("size", "256x256").split("x");
        String[] centre = q.get("center").split(",");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        double scale = 256 * Math.pow(2, Integer.parseInt(q.getOrDefault("zoom", "16")));
        double cx = mercatorX(Double.parseDouble(centre[1]), scale), cy = mercatorY(Double.parseDouble(centre[0]), scale);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEDE8DC));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x9AA5B1));
        for (Address a : ADDRESSES) {
            int x = (int) Math.round(mercatorX(a.lon, scale) - cx + width / 2.0);
            int y = (int) Math.round(mercatorY(a.lat, scale) - cy + height / 2.0);
            g.fillOval(x - 4, y - 4, 8, 8);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static double mercatorX(double lon, double scale) {
        return (lon + 180) / 360 * scale;
    }

    private static double mercatorY(double lat, double scale) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
