/*
 * Implemented by objects registered with WeatherConstants.TemperatureUnitUpdater; its
 * notifyChanged calls this.
 */
package com.calrelio.hbapps.weather.forecast.weather.listeners.temperature;

/**
 * Told when the temperature unit changes.
 */
public interface TemperatureUnitListener {
    void onTemperatureUnitChanged();
}
