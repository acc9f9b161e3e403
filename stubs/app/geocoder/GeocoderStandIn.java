// Stand-in for the device's geocoder service (android.location.Geocoder) under Robolectric: addresses come from the places file that the setting "stub.geocoder.places" names, nearest first.
package app.geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.gson.Gson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding over a JSON array of places, each {"address", "latitude", "longitude"}: the places within
 * MAX_DISTANCE_METRES of the point, nearest first. Without the setting no place is known and no address is found.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static final double MAX_DISTANCE_METRES = 2000;

    private static class Place {
        String address;
        double latitude;
        double longitude;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String path = System.getProperty("stub.geocoder.places");
        List<Address> addresses = new ArrayList<>();
        if (path == null) {
            return addresses;
        }
        Place[] places;
        try (Reader reader = new FileReader(path)) {
            places = new Gson().fromJson(reader, Place[].class);
        }
        Arrays.sort(places, Comparator.comparingDouble(place -> distance(place, latitude, longitude)));
        for (Place place : places) {
            if (addresses.size() == maxResults || distance(place, latitude, longitude) > MAX_DISTANCE_METRES) {
                break;
            }
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, place.address);
            address.setLatitude(place.latitude);
            address.setLongitude(place.longitude);
            addresses.add(address);
        }
        return addresses;
    }

    private static float distance(Place place, double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, place.latitude, place.longitude, results);
        return results[0];
    }
}
