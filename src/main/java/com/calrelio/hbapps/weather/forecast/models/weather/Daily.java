/*
 * Holds the daily entries in service order; the list starts empty, so a block without data gives
 * no days rather than null.
 */
package com.calrelio.hbapps.weather.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The forecast's "daily" block. */
public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
