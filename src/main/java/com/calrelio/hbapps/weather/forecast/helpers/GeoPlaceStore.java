/*
 * Writes the last resolved place, the country name and the famous-city JSON to preferences through
 * PreferenceHelper. The keys are public so that readers use the same names.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.content.Context;

import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.GeoPlace;

/** Stores the last resolved place, the device's country and the bundled famous-city list. */
public class GeoPlaceStore {
    public static final String KEY_GEO_PLACE = "KEY_GEO_PLACE";
    public static final String KEY_COUNTRY_NAME = "KEY_COUNTRY_NAME";
    public static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";

    public static void save(Context context, GeoPlace place) {
        // The whole GeoPlace is stored under one key rather than field by field.
        PreferenceHelper.saveObjectSPR(place, KEY_GEO_PLACE, context);
    }

    public static void saveCountryName(Context context, String countryName) {
        PreferenceHelper.saveStringSPR(KEY_COUNTRY_NAME, countryName, context);
    }

    /** The text of the Famous_Cities asset (a JSON array of FamousCity). */
    public static void saveFamousCities(Context context, String citiesJson) {
        PreferenceHelper.saveStringSPR(KEY_FAMOUS_CITIES, citiesJson, context);
    }
}
