/*
 * Wraps the IP-location call and sits between BaseApplication and the caller's callback. It clears
 * its requesting flag before forwarding either answer, so isRequesting is true only while a call
 * is out. The service address also serves as the tag.
 */
package com.calrelio.hbapps.weather.forecast.network;

import android.content.Context;

/** Asks the IP-location service where this device is; answers as RequestType.CURRENT_LOCATION_IP. */
public class IpLocationRequester implements NetworkCallback {
    private final NetworkCallback callback;
    private boolean requesting;

    public IpLocationRequester(NetworkCallback callback) {
        this.callback = callback;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void request(Context context) {
        requesting = true;
        BaseApplication.get(ServiceConfig.IP_LOCATION_BASE, false, RequestType.CURRENT_LOCATION_IP,
                ServiceConfig.IP_LOCATION_BASE, this);
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {
        // Cleared before forwarding, so the callback already sees isRequesting as false and may
        // start a new request.
        requesting = false;
        callback.onRequestSuccess(type, response, tag);
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String error) {
        requesting = false;
        callback.onRequestError(type, errorCode, error);
    }
}
