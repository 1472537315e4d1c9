/*
 * Both methods carry the RequestType, so one implementation can serve several kinds of request;
 * success also receives the tag.
 */
package com.calrelio.hbapps.weather.forecast.network;

/** The answer of a request to an outside service: the body, or the HTTP status (-1 without one). */
public interface NetworkCallback {
    void onRequestSuccess(RequestType type, String response, String tag);

    void onRequestError(RequestType type, int errorCode, String error);
}
