/*
 * Appends a query to GEOCODE_BASE.
 */
package com.calrelio.hbapps.weather.forecast.network;

import android.net.Uri;

/** Geocode addresses: reverse by coordinates, and search by a place name. */
public class GeocodeUrlBuilder {
    public static String buildLatLngUrl(double lat, double lng) {
        return ServiceConfig.GEOCODE_BASE + "?latlng=" + lat + "," + lng;
    }

    public static String buildSearchUrl(String name) {
        // Uri.encode percent-escapes the name, so "New York" becomes "New%20York"; the numeric
        // coordinates in buildLatLngUrl need no escaping.
        return ServiceConfig.GEOCODE_BASE + "?address=" + Uri.encode(name);
    }
}
