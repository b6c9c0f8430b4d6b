// Stand-in for the positioning servers that com.nornedex.positioning.HTTPComm calls:
// https://{use,usw,eu}.server.example/beta/checkin and /beta/recommend, and
// https://api.server.example/trunk/list, on the local HTTPS server (local.Local). It keeps the
// places of each list with the wifi scans sent for them. checkin stores the scans of a commit or
// a secondary scan (shouldVerify=false) and answers a verify with a score (how well the scans
// match the place's) and the distance from the given GPS point to the place; recommend ranks the
// places of the given lists by match; trunk/list gives the places of a list, with a name filter.
// From the start, list VENUE_LIST holds the map server's venue (maps.Venue): each floor is a place
// with the floor's location id and name, and the scans of the venue's access points (Venue.rssi)
// at every two metres of the floor.
package positioning;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.Local;
import maps.Venue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PositioningServer {

    private interface Answer {
        String answer(Map<String, String> form) throws JSONException;
    }

    /** A place of a list: its name, the GPS point of its first commit and its scans (BSSID to level). */
    private static final class Place {
        final String id, name, listId;
        double[] point;
        final List<Map<String, Integer>> scans = new ArrayList<>();

        Place(String id, String name, String listId) {
            this.id = id;
            this.name = name;
            this.listId = listId;
        }
    }

    /** The list that holds the venue. */
    public static final String VENUE_LIST = "FSQ";

    private final Map<String, Place> places = new LinkedHashMap<>();

    private PositioningServer() {
        for (Venue.Floor floor : Venue.FLOORS) {
            Place place = new Place(floor.id, floor.name, VENUE_LIST);
            place.point = floor.latLon(Venue.WIDTH / 2, Venue.HEIGHT / 2);
            for (double x = 1; x < Venue.WIDTH; x += 2) {
                for (double y = 1; y < Venue.HEIGHT; y += 2) {
                    if (Venue.wall(x, y)) continue;
                    Map<String, Integer> scan = new HashMap<>();
                    for (Venue.AccessPoint ap : Venue.ACCESS_POINTS) scan.put(ap.bssid, (int) Math.round(Venue.rssi(ap, floor.id, x, y)));
                    place.scans.add(scan);
                }
            }
            places.put(VENUE_LIST + "/" + place.id, place);
        }
    }

    /** Adds the server's paths to the local HTTPS server (started if it is not). */
    public static PositioningServer start() throws Exception {
        PositioningServer server = new PositioningServer();
        HttpsServer https = Local.https();
        https.createContext("/beta/checkin", exchange -> server.serve(exchange, server::checkin));
        https.createContext("/beta/recommend", exchange -> server.serve(exchange, server::recommend));
        https.createContext("/trunk/list", exchange -> server.serve(exchange, server::list));
        return server;
    }

    /** How many scans the server holds for a place. */
    public synchronized int scanCount(String listId, String locationId) {
        Place place = places.get(listId + "/" + locationId);
        return place == null ? 0 : place.scans.size();
    }

    private synchronized void serve(HttpExchange exchange, Answer answer) throws java.io.IOException {
        try {
            Local.reply(exchange, 200, "application/json", answer.answer(Local.form(exchange)));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            Local.reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private String checkin(Map<String, String> form) throws JSONException {
        String listId = form.get("type");
        List<Map<String, Integer>> scans = scans(form.get("bssids"));
        Place place = places.get(listId + "/" + form.get("location"));

        if ("false".equals(form.get("shouldVerify"))) { // a commit or a secondary scan
            if (place == null) {
                place = new Place(form.get("location"), form.get("locationName"), listId);
                places.put(listId + "/" + place.id, place);
            }
            if (place.point == null) place.point = point(form.get("gps"));
            place.scans.addAll(scans);
            return new JSONObject().put("scans", place.scans.size()).toString();
        }
        if (place == null) {
            return new JSONObject().put("error", "Unknown location").put("errorCode", 1).toString();
        }
        JSONObject verified = new JSONObject().put("score", Math.round(score(scans, place)));
        double[] at = point(form.get("gps"));
        if (at != null && place.point != null) verified.put("gpsDistance", Math.round(distance(at, place.point)));
        if ("1".equals(form.get("ref"))) place.scans.addAll(scans); // a reference verify adds its scans
        return verified.toString();
    }

    private String recommend(Map<String, String> form) throws JSONException {
        List<Map<String, Integer>> scans = scans(form.get("bssid"));
        List<String> lists = new ArrayList<>();
        JSONArray types = new JSONArray(form.get("type"));
        for (int i = 0; i < types.length(); i++) lists.add(types.getString(i));

        Map<Place, Double> scores = new HashMap<>();
        for (Place place : places.values()) {
            double score = score(scans, place);
            if (lists.contains(place.listId) && score > 0) scores.put(place, score);
        }
        List<Place> ranked = new ArrayList<>(scores.keySet());
        ranked.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
        JSONArray rows = new JSONArray();
        for (Place place : ranked) {
            rows.put(new JSONArray().put(place.id).put(place.name)
                    .put(Math.round(scores.get(place) * 10) / 10.0).put(place.listId));
        }
        return new JSONArray().put(rows).toString();
    }

    private String list(Map<String, String> form) throws JSONException {
        String search = form.containsKey("search") ? form.get("search").toLowerCase() : "";
        JSONObject list = new JSONObject();
        for (Place place : places.values()) {
            if (place.listId.equals(form.get("listId")) && place.name.toLowerCase().contains(search)) {
                list.put(place.id, new JSONObject().put("name", place.name).put("id", place.id));
            }
        }
        return list.toString();
    }

    /** Scans as sent: [[["bssid", level, "ssid"], ...], ...]. */
    private static List<Map<String, Integer>> scans(String json) throws JSONException {
        List<Map<String, Integer>> scans = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            Map<String, Integer> scan = new HashMap<>();
            JSONArray rows = array.getJSONArray(i);
            for (int j = 0; j < rows.length(); j++) {
                scan.put(rows.getJSONArray(j).getString(0), rows.getJSONArray(j).getInt(1));
            }
            scans.add(scan);
        }
        return scans;
    }

    /** 0 to 100: for each scan sent, its best match among the place's scans; their mean. */
    private static double score(List<Map<String, Integer>> scans, Place place) {
        double sum = 0;
        for (Map<String, Integer> scan : scans) {
            double best = 0;
            for (Map<String, Integer> stored : place.scans) best = Math.max(best, match(scan, stored));
            sum += best;
        }
        return scans.isEmpty() ? 0 : 100 * sum / scans.size();
    }

    /** Access points seen in both, each counted less as the levels differ (none past 40 dB), over those seen in either. */
    private static double match(Map<String, Integer> a, Map<String, Integer> b) {
        double common = 0;
        int union = b.size();
        for (Map.Entry<String, Integer> ap : a.entrySet()) {
            Integer level = b.get(ap.getKey());
            if (level == null) union++;
            else common += 1 - Math.min(Math.abs(level - ap.getValue()), 40) / 40.0;
        }
        return union == 0 ? 0 : common / union;
    }

    /** "[lat,lon]", or null when the client had no fix ("[]"). */
    private static double[] point(String gps) throws JSONException {
        JSONArray array = new JSONArray(gps);
        return array.length() < 2 ? null : new double[] {array.getDouble(0), array.getDouble(1)};
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
