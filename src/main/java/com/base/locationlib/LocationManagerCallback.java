/*
 * Receives one GSLocationManager result: a status code, place names (empty on failure) and the
 * coordinate text.
 */
package com.base.locationlib;

public interface LocationManagerCallback {
    void onLocationCallback(String code, String country, String province, String city, String city_geocode);
}
