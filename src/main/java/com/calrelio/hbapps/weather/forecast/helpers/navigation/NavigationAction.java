/*
 * Three fixed drawer destinations, with ordinals in their declared order.
 */
package com.calrelio.hbapps.weather.forecast.helpers.navigation;

/** Drawer destinations. */
public enum NavigationAction {
    MANAGER_LOCATION, HOME, WEATHER_FORECAST
}
