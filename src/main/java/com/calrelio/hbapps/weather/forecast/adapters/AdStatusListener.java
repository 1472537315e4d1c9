/*
 * Hides the shared ad view held in WeatherConstants when an ad fails to load and shows it once an
 * ad loads, after the AdListener base handling runs.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants;

class AdStatusListener extends AdListener {
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        WeatherConstants.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        WeatherConstants.adView.setVisibility(View.VISIBLE);
    }
}
