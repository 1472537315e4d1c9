/*
 * Serializable record holding the coordinates as strings, plus a full and a short address name.
 */
package com.calrelio.hbapps.weather.forecast.models;

import java.io.Serializable;

/** A resolved place of the current location, as GeoPlaceStore keeps it. */
public class GeoPlace implements Serializable {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
