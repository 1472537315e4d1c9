package com.calrelio.hbapps.weather.forecast.network;

/**
 * The base addresses of the three outside services. Tests and the local start point them at the
 * stubs/ server (http://127.0.0.1:PORT/forecast/, /geocode/json, /ip).
 */
public class ServiceConfig {
    /** Dark-Sky-style forecast: FORECAST_BASE + "lat,lng[,time]"; the API key is part of the path. */
    public static String FORECAST_BASE = "https://api.pirateweather.net/forecast/API_KEY/";
    /** Google-style geocode: GEOCODE_BASE + "?latlng=lat,lng" or "?address=name". */
    public static String GEOCODE_BASE = "https://maps.googleapis.com/maps/api/geocode/json";
    /** IP location of the caller, asked as it is. */
    public static String IP_LOCATION_BASE = "https://ipapi.co/json/";
}
