/*
 * Six booleans for the drawer toggles, all false on a new instance until loaded or set.
 */
package com.calrelio.hbapps.weather.forecast.models;

/** The drawer toggles' states, as stored under KEY_SETTINGS. */
public class Settings {
    public boolean isTimeFormat12;
    public boolean isTemperatureF;
    public boolean isDistanceKm;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
