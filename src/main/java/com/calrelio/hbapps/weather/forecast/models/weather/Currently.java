/*
 * Read-only data point shared by the current conditions and, through DataHour and DataDay, by each
 * hourly and daily entry. It has no setters, so its values come only from the parsed JSON. Values
 * are kept in the service's units as received, and nothing here converts them to the user's chosen
 * units.
 */
package com.calrelio.hbapps.weather.forecast.models.weather;

import java.io.Serializable;

/**
 * One data point of the forecast JSON (currently, and each hourly and daily entry). Times are Unix
 * seconds; temperatures Fahrenheit, wind mph, precipitation inches per hour, pressure hPa;
 * humidity, cloud cover and precipitation probability 0..1.
 */
public class Currently implements Serializable {
    /**
     * Unix seconds; multiply by 1000 before handing the value to Date or Calendar, which count
     * milliseconds.
     */
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private double precipProbability;
    /**
     * Null unless the JSON supplies a precipitation type.
     */
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A fraction, so 0.65 means 65 percent; AlarmService turns precipProbability into a percent
     * the same way, by multiplying by 100.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double cloudCover;
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
