/*
 * Implemented by objects registered with WeatherConstants.DistanceUnitUpdater; its notifyChanged
 * calls this.
 */
package com.calrelio.hbapps.weather.forecast.weather.listeners.distance;

/**
 * Told when the distance unit changes.
 */
public interface DistanceUnitListener {
    void onDistanceUnitChanged();
}
