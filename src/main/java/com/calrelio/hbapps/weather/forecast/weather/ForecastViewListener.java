/*
 * ServiceLockScreen implements both calls: one removes its window, the other stops the pager from
 * intercepting touches.
 */
package com.calrelio.hbapps.weather.forecast.weather;

/**
 * Unlock events of the lock screen pager.
 */
public interface ForecastViewListener {
    void dismissLockScreen();

    void requestDisallowIntercept();
}
