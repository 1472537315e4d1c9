/*
 * Describes one forecast page: geometry carries the coordinates, isCurrentAddress is a public
 * flag, and adView can only be set through the two-argument constructor. The no-argument
 * constructor leaves everything null or false, so a plain place needs setFormatted_address and
 * setGeometry before use.
 */
package com.calrelio.hbapps.weather.forecast.models.location;

import java.io.Serializable;

/**
 * A place shown as a forecast page: a geocode result (formatted_address, geometry), the current
 * location (isCurrentAddress) or the advertisement entry at the end of the pager (adView).
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress;
    private boolean adView;

    public Address() {
    }

    /**
     * Leaves geometry null, so entries made here carry no coordinates.
     */
    public Address(String formatted_address, boolean adView) {
        this.formatted_address = formatted_address;
        this.adView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
