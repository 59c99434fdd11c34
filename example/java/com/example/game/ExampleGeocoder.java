/*
 * Robolectric shadow for Geocoder, enabled through ExampleGameMain's @Config, that answers reverse
 * lookups from one static address list filled by the test.
 */
package com.example.game;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The example device's geocoder: answers the addresses the example gives it for the positions it simulates
 * (Robolectric's own geocoder shadow keeps its answer per instance, out of reach of the SDK's geocoder).
 */
@Implements(Geocoder.class)
public class ExampleGeocoder {
    /**
     * Shared by every Geocoder instance and never cleared, so an address added once stays for the
     * rest of the run.
     */
    private static final List<Address> ADDRESSES = new ArrayList<>();

    /** The address of its own position (latitude and longitude set). */
    public static void addAddress(Address address) {
        ADDRESSES.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            // Matches within 0.01 degrees on both axes and stops adding at maxResults. For
            // example, an address at 31.23, 121.47 answers a lookup at 31.235, 121.465, and a
            // maxResults of 0 yields an empty list.
            if (found.size() < maxResults && Math.abs(address.getLatitude() - latitude) < 0.01
                    && Math.abs(address.getLongitude() - longitude) < 0.01) {
                found.add(address);
            }
        }
        return found;
    }
}
