/*
 * Every typed getter and setter converts to and from text and goes through getStringKey or
 * saveStringSPR. Objects go through Gson JSON. A value that cannot be read falls back to the
 * caller's default, or to null for objects. Because the file is looked up on each call, the
 * helpers hold no state apart from the shared Gson instance.
 */
package com.calrelio.hbapps.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarConfig;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings in one SharedPreferences file. Every value is kept as a string, so a key
 * written as a boolean ("true"/"false") reads the same through getStringKey and the reverse.
 */
public class PreferenceHelper {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        // Every key in the app lives in this one private file.
        return context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
    }

    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context, false);
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defaultValue) {
        String value = getStringKey(key, context);
        // A missing key gives the default. Any text other than "true" in any letter case reads as
        // false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    public static int getIntSPR(String key, Context context, int defaultValue) {
        try {
            // A missing key throws NumberFormatException from parseInt(null) and returns the
            // default, as a non-numeric text does.
            return Integer.parseInt(getStringKey(key, context));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void saveIntSPR(String key, int value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /** Stores the object as JSON; null removes the key. */
    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, object == null ? null : GSON.toJson(object), context);
    }

    /** The object stored under key as the given type, or null when none (or it does not parse). */
    public static Object getObjectSPR(String key, Type type, Context context) {
        try {
            // Gson returns null for a null string, so a missing key yields null. A type mismatch
            // is caught and also yields null.
            return GSON.fromJson(getStringKey(key, context), type);
        } catch (Exception e) {
            return null;
        }
    }

    /** The chosen radar layer; the first of RadarConfig's layers until one is chosen. */
    public static String getRadarType(Context context) {
        String type = getStringKey("KEY_RADAR_TYPE", context);
        // Until a layer is chosen, this returns the first layer RadarConfig lists, without storing
        // it.
        return type != null ? type : RadarConfig.getRadarTypes(context).get(0).type;
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR("KEY_RADAR_TYPE", type, context);
    }
}
