// The messaging server's meeting places (SearchMeetingPlace): the drinks, food and coffee places
// it keeps around the venue, each with a type, name, id, position and address (the nearest known
// address of geo.GeoServer, the local geography). A search keeps the places of the asked type, or
// for the type "Custom" those whose name holds the asked text, that lie in the asked box and within
// the asked radius of its centre, nearest first.
package messaging;

import geo.GeoServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MeetingPlaces {
    static final class Place {
        final String type, name, id, address;
        final double lat, lon;

        Place(String type, String name, String id, double east, double north) {
            double[] p = GeoServer.offset(east, north);
            this.type = type;
            this.name = name;
            this.id = id;
            this.lat = p[0];
            this.lon = p[1];
            GeoServer.Address near = GeoServer.nearest(lat, lon);
            this.address = near == null ? "" : near.street();
        }
    }

    static final List<Place> PLACES = List.of(
            new Place("Coffee", "Harbour Roasters", "mp-101", 80, 50),
            new Place("Coffee", "The Quay Cafe", "mp-102", -60, 20),
            new Place("Coffee", "Mill Lane Espresso", "mp-103", 130, -70),
            new Place("Coffee", "Anchor Coffee House", "mp-104", -260, 170),
            new Place("Coffee", "Station Coffee", "mp-105", 900, -700),
            new Place("Drinks", "The Salty Rope", "mp-201", -80, 35),
            new Place("Drinks", "Lighthouse Bar", "mp-202", 210, 140),
            new Place("Drinks", "Old Wharf Tavern", "mp-203", -480, 390),
            new Place("Food", "Net Makers' Kitchen", "mp-301", -310, -250),
            new Place("Food", "Chandler's Diner", "mp-302", -140, -80),
            new Place("Food", "Mill Bakery", "mp-303", 290, -210));

    /** The places for a SearchMeetingPlace request, as the fields of its Location_Items. */
    static List<Map<String, String>> search(Map<String, String> a) {
        double lat = number(a, "Latitude"), lon = number(a, "Longitude"), radius = number(a, "Radius");
        double top = number(a, "TopCoordinate"), left = number(a, "LeftCoordinate");
        double bottom = number(a, "BottomCoordinate"), right = number(a, "RightCoordinate");
        String type = a.getOrDefault("MeetingPlaceType", "");
        String text = a.getOrDefault("CustomSearchText", "").trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place p : PLACES) {
            boolean wanted = type.equals("Custom") ? !text.isEmpty() && p.name.toLowerCase(Locale.ROOT).contains(text) : p.type.equals(type);
            if (wanted && p.lat <= top && p.lat >= bottom && p.lon >= left && p.lon <= right
                    && GeoServer.distance(lat, lon, p.lat, p.lon) <= radius) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> GeoServer.distance(lat, lon, p.lat, p.lon)));
        List<Map<String, String>> items = new ArrayList<>();
        for (Place p : found) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("MeetingPlaceMethod", "Directory");
            item.put("Name", p.name);
            item.put("MeetingPlaceId", p.id);
            item.put("Latitude", Double.toString(p.lat));
            item.put("Longitude", Double.toString(p.lon));
            item.put("Address", p.address);
            items.add(item);
        }
        return items;
    }

    private static double number(Map<String, String> a, String field) {
        return Double.parseDouble(a.get(field));
    }
}
