package com.calrelio.hbapps.weather.forecast.weather;

import android.view.View;

/**
 * Receives a clicked view together with the caller's isPageFull flag.
 */
public interface DetailClick {
    void onDetailClick(View view, boolean isPageFull);
}
