/*
 * Wraps the point of a geocode result, matching the nested geometry.location shape of its JSON.
 */
package com.calrelio.hbapps.weather.forecast.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
