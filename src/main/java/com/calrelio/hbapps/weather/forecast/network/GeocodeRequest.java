/*
 * Thin pass-through to BaseApplication.get; tag and type are handed back to the callback
 * unchanged, so the caller can tell its answers apart.
 */
package com.calrelio.hbapps.weather.forecast.network;

/** Asks the geocode service (a GeocodeUrlBuilder address); the JSON body goes to the callback. */
public class GeocodeRequest {
    public void execute(String url, String tag, boolean shouldCache, NetworkCallback callback, RequestType type) {
        BaseApplication.get(url, shouldCache, type, tag, callback);
    }
}
