/*
 * Top-level forecast answer for one place, holding the coordinates, time zone and offset as
 * strings, the current point, and the hourly and daily blocks, all read-only. Only
 * addressFormatted and updatedTime have setters, because the service does not send them. They are
 * filled after parsing and travel with the object when it is serialized.
 */
package com.calrelio.hbapps.weather.forecast.models.weather;

import java.io.Serializable;

/**
 * The forecast service's answer for one place, plus what the app adds before caching it: the
 * address name and the time it was received (ms).
 */
public class WeatherEntity implements Serializable {
    private String latitude;
    private String longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Null until setAddressFormatted is called, since the forecast JSON carries no address.
     */
    private String addressFormatted;
    /**
     * Milliseconds, unlike the seconds in the data points; it stays 0 until setUpdatedTime is
     * called.
     */
    private long updatedTime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
