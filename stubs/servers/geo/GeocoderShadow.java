// Stand-in for the phone's geocoding backend: android.location.Geocoder under Robolectric (named in
// src/test/resources/robolectric.properties) answers getFromLocation with the nearest known
// address of GeoServer, the same data that the local maps.googleapis.com answers from.
package geo;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        GeoServer.Address known = GeoServer.nearest(latitude, longitude);
        if (known != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(known.lat);
            address.setLongitude(known.lon);
            if (!known.route.isEmpty()) {
                address.setSubThoroughfare(known.number);
                address.setThoroughfare(known.route);
            }
            address.setLocality(known.locality);
            address.setAddressLine(0, known.street());
            found.add(address);
        }
        return found;
    }
}
