/*
 * Read-only holder for the IP-location answer, keeping only the city, the country name and the
 * coordinates. getCountry returns the country_name field, and coordinates that were never set read
 * as 0.0.
 */
package com.calrelio.hbapps.weather.forecast.models;

/**
 * The IP-location service's answer, e.g. {"ip": "..", "city": "Hanoi", "country_name": "Vietnam",
 * "country_code": "VN", "latitude": 21.0285, "longitude": 105.8542}.
 */
public class LocationNetwork {
    private String city;
    private String country_name;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
