// Stand-in for the platform geocoder service behind android.location.Geocoder, which the host
// (Robolectric) does not answer for name lookups on SDK 35. A run registers the places it knows
// with addPlace; name lookups match the words of the query against each place's address lines
// and feature name (and the given box, when there is one), reverse lookups give the nearest
// places first.
package com.meldevo.standin.location;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    private static final List<Address> places = new ArrayList<Address>();

    public static void addPlace(Address place) {
        synchronized (places) {
            places.add(place);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (places) {
            places.clear();
        }
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        final double lat = latitude;
        final double lon = longitude;
        List<Address> found;
        synchronized (places) {
            found = new ArrayList<Address>(places);
        }
        Collections.sort(found, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
            }
        });
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return lookUp(locationName, maxResults, null);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
        return lookUp(locationName, maxResults,
                new double[] {lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude});
    }

    private static List<Address> lookUp(String locationName, int maxResults, double[] box) {
        List<Address> found = new ArrayList<Address>();
        if (locationName == null) return found;
        String[] words = locationName.toLowerCase(Locale.ROOT).trim().split("\\s+");
        synchronized (places) {
            for (Address place : places) {
                if (found.size() >= maxResults) break;
                if (box != null && !(place.getLatitude() >= box[0] && place.getLatitude() <= box[2]
                        && place.getLongitude() >= box[1] && place.getLongitude() <= box[3])) continue;
                String text = describe(place);
                boolean all = words.length > 0 && words[0].length() > 0;
                for (String word : words) all &= text.contains(word);
                if (all) found.add(place);
            }
        }
        return found;
    }

    private static String describe(Address place) {
        StringBuilder text = new StringBuilder();
        if (place.getFeatureName() != null) text.append(place.getFeatureName()).append(' ');
        for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) text.append(place.getAddressLine(i)).append(' ');
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static double distance(Address place, double latitude, double longitude) {
        double dLat = place.getLatitude() - latitude;
        double dLon = (place.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLon * dLon;
    }
}
