/*
 * Holds the hourly entries in service order; the list starts empty rather than null.
 */
package com.calrelio.hbapps.weather.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The forecast's "hourly" block. */
public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
