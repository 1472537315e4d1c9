/*
 * Exposes the formatted address and the geometry through getters and the address components as a
 * public list; all three stay null unless filled.
 */
package com.calrelio.hbapps.weather.forecast.models.address;

import com.calrelio.hbapps.weather.forecast.models.location.Geometry;

import java.io.Serializable;
import java.util.ArrayList;

/** One result of the geocode service. */
public class AddressLocation implements Serializable {
    private String formatted_address;
    public ArrayList<Components> address_components;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
