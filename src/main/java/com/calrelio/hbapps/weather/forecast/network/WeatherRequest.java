/*
 * Builds the forecast address from coordinates and an optional time, then sends it through
 * BaseApplication with the address as tag. The type fixed at construction, WEATHER_REQUEST by
 * default, is handed back to the callback. This class sets requesting but never clears it, so
 * callers reset it with setRequesting.
 */
package com.calrelio.hbapps.weather.forecast.network;

/**
 * The forecast client: asks ServiceConfig.FORECAST_BASE + "lat,lng" (+ ",time" for a given day, Unix
 * seconds) and hands the JSON body to the callback under its request type.
 */
public class WeatherRequest {
    private final RequestType type;
    private final NetworkCallback callback;
    private boolean requesting;

    public WeatherRequest(NetworkCallback callback) {
        this(RequestType.WEATHER_REQUEST, callback);
    }

    public WeatherRequest(RequestType type, NetworkCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    /** time 0 asks for the forecast from now on. */
    public void requestWeather(double latitude, double longitude, long time) {
        // For example, 21.0, 105.8 with time 0 gives FORECAST_BASE + "21.0,105.8", while a
        // positive time appends "," and its value.
        String url = ServiceConfig.FORECAST_BASE + latitude + "," + longitude + (time > 0 ? "," + time : "");
        requesting = true;
        BaseApplication.get(url, false, type, url, callback);
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
