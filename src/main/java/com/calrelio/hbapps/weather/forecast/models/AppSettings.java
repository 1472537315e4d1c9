/*
 * Holds the two unit strings that buildRadarUrl compares case-insensitively; anything but "F" or
 * "Kmh" gives Celsius or mph.
 */
package com.calrelio.hbapps.weather.forecast.models;

/** The units the radar page uses: temperature "C" or "F", distance "Kmh" or "Mph". */
public class AppSettings {
    public String temperature;
    public String distance;

    public AppSettings(String temperature, String distance) {
        this.temperature = temperature;
        this.distance = distance;
    }
}
