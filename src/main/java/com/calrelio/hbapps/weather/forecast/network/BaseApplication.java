/*
 * Keeps a static reference to the running Application and lazily builds one shared Volley queue,
 * which every outside request goes through via get. get depends on onCreate having stored the
 * instance. Each answer comes back on the callback with its RequestType and tag, so one callback
 * can serve several kinds of request. A static flag records whether an app activity is in front,
 * and it holds only if activities call activityResumed and activityPaused.
 */
package com.calrelio.hbapps.weather.forecast.network;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/** The application: holds the one Volley queue and whether an activity of the app is in front. */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static boolean activityVisible;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        // synchronized makes sure the queue is created once, even when the first callers race from
        // several threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        }
        return requestQueue;
    }

    /** GETs url; the body goes to onRequestSuccess(type, body, tag), a failure to onRequestError. */
    static void get(String url, boolean shouldCache, final RequestType type, final String tag,
                    final NetworkCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callback.onRequestSuccess(type, response, tag),
                error -> callback.onRequestError(type,
                        error.networkResponse != null ? error.networkResponse.statusCode : -1,
                        error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName()));
        request.setShouldCache(shouldCache);
        getInstance().getRequestQueue().add(request);
    }

    public static boolean isAppInForeground() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
