/*
 * Two static readers build the pages' address list from the current-location flag and Preference's
 * saved list. An instance reads and writes each place's cached WeatherEntity under a key made from
 * its coordinates. Everything lives in PreferenceHelper's JSON store, so every call deserializes
 * again and returns a new copy.
 */
package com.calrelio.hbapps.weather.forecast.database;

import android.content.Context;

import com.calrelio.hbapps.weather.forecast.models.FamousCity;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data: the addresses shown as pages, the stored current location and the cached
 * forecast of each place (with the time it was received, which the pages judge).
 */
public class ApplicationModules {
    /**
     * The single instance is created on first use.
     */
    private static ApplicationModules instance;

    /**
     * Because the method is synchronized, two threads that call it first still get the same
     * instance.
     */
    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The pages' addresses: while KEY_CURRENT_LOCATION is on, the current location first (an
     * entry without coordinates until one is known), then the saved addresses.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        // A new list is built on every call, so changing it changes neither storage nor other
        // callers.
        ArrayList<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            // A placeholder entry keeps the current-location page in place before any location has
            // been resolved.
            if (current == null) {
                current = new Address();
            }
            // The flag is set only on this copy and is never written back to storage.
            current.isCurrentAddress = true;
            list.add(current);
        }
        // Preference.getAddressList gives an empty list rather than null, so this cannot fail on a
        // missing key.
        list.addAll(Preference.getAddressList(context));
        return list;
    }

    /** The current location as last resolved (KEY_OBJECT_ADDRESS), or null. */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {}.getType(), context);
    }

    public WeatherEntity getWeatherData(Context context, String latitude, String longitude) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(weatherKey(latitude, longitude),
                new TypeToken<WeatherEntity>() {}.getType(), context);
    }

    public WeatherEntity getWeatherData(Context context, double latitude, double longitude) {
        // The double overloads key by String.valueOf, so 21.0 becomes "21.0". A place must be read
        // with the same text it was saved with, or the lookup finds nothing.
        return getWeatherData(context, String.valueOf(latitude), String.valueOf(longitude));
    }

    public void saveWeatherData(Context context, String latitude, String longitude, WeatherEntity weather) {
        PreferenceHelper.saveObjectSPR(weather, weatherKey(latitude, longitude), context);
    }

    public void saveWeatherData(Context context, double latitude, double longitude, WeatherEntity weather) {
        saveWeatherData(context, String.valueOf(latitude), String.valueOf(longitude), weather);
    }

    private static String weatherKey(String latitude, String longitude) {
        // For example, "21.0" and "105.8" give KEY_WEATHER_21.0,105.8.
        return "KEY_WEATHER_" + latitude + "," + longitude;
    }

    /** The famous cities that GeoPlaceStore.saveFamousCities stored (the asset's JSON). */
    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        // Returns null when the cities were never stored or the JSON does not parse as a list.
        return (List<FamousCity>) PreferenceHelper.getObjectSPR("KEY_FAMOUS_CITIES",
                new TypeToken<ArrayList<FamousCity>>() {}.getType(), context);
    }
}
