/*
 * Wraps the geocode results; the list starts empty rather than null, and status is stored but has
 * no getter.
 */
package com.calrelio.hbapps.weather.forecast.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/** The geocode service's answer: {"results": [...], "status": "OK"}. */
public class CurrentLocation implements Serializable {
    private ArrayList<AddressLocation> results = new ArrayList<>();
    private String status;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }
}
