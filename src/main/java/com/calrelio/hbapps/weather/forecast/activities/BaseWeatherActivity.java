/*
 * Every request-making screen gets one place where a finished request, a failed one or a Volley
 * error closes the progress dialog that WeatherUtils.showProgressDialog opened. Subclasses that
 * override a callback call super first, so the dialog is gone before their own handling runs. The
 * system back key and any on-screen back control both end in handleBack. By default handleBack
 * does the platform back.
 */
package com.calrelio.hbapps.weather.forecast.activities;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.base.BaseActivity;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.network.NetworkCallback;
import com.calrelio.hbapps.weather.forecast.network.RequestType;

/**
 * Base of the screens that make service requests: the request callbacks close the shared progress
 * dialog, and back goes through handleBack so subclasses can take it over.
 */
public abstract class BaseWeatherActivity extends BaseActivity
        implements NetworkCallback, Response.ErrorListener {

    private boolean loaded;

    public BaseWeatherActivity getActivity() {
        return this;
    }

    /**
     * The top banner container of the screen; the forecast pages hide it when many addresses
     * are saved.
     */
    public View getAdView() {
        return findViewById(R.id.ll_banner_top);
    }

    /**
     * Set once a forecast page has finished loading (from the cache or the service).
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * All three callbacks only dismiss the dialog; what to do with the result is left to the
     * subclass override.
     */
    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {
        WeatherUtils.dismissProgressDialog();
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String error) {
        WeatherUtils.dismissProgressDialog();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WeatherUtils.dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * This calls super.onBackPressed rather than this class's onBackPressed, which would call
     * handleBack again and recurse. An override that finishes with its own result replaces the
     * platform back entirely.
     */
    public void handleBack() {
        super.onBackPressed();
    }
}
