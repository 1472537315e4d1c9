/*
 * A named address component, tagged with a list of type strings.
 */
package com.calrelio.hbapps.weather.forecast.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/** One entry of a geocode result's address_components. */
public class Components implements Serializable {
    public String long_name;
    public ArrayList<String> types;
}
