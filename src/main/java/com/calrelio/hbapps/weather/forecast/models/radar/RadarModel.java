/*
 * A legend row as a Celsius range; both bounds are plain public ints that callers may change.
 */
package com.calrelio.hbapps.weather.forecast.models.radar;

/** One row of the radar's temperature legend, in Celsius. */
public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
