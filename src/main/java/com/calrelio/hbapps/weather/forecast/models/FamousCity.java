/*
 * Plain serializable record whose public fields are filled by name from the JSON entries.
 */
package com.calrelio.hbapps.weather.forecast.models;

import java.io.Serializable;

/** One entry of the bundled asset Famous_Cities (a JSON array of these). */
public class FamousCity implements Serializable {
    public String name;
    public String country;
    public double lat;
    public double lng;
}
