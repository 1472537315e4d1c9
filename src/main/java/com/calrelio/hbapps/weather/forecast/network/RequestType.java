/*
 * Labels each request so that a shared NetworkCallback can route its answer.
 */
package com.calrelio.hbapps.weather.forecast.network;

public enum RequestType {
    WEATHER_REQUEST, LOCK_WEATHER, ADDRESS_DETAILS, SEARCH_ADDRESS, CURRENT_LOCATION_IP
}
