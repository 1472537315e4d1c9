/*
 * Adds the day's sunrise and sunset times to the shared data point fields, in Unix seconds like
 * time, together with the day's minimum and maximum temperature. AlarmService reads index 0 of the
 * list as today.
 */
package com.calrelio.hbapps.weather.forecast.models.weather;

/** One entry of daily.data: a data point with the day's sun times and temperature range. */
public class DataDay extends Currently {
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }
}
