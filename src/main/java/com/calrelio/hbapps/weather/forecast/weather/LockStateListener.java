package com.calrelio.hbapps.weather.forecast.weather;

/**
 * Callback with the new locked state and a caller-supplied tag string.
 */
public interface LockStateListener {
    void onLockStateChanged(boolean locked, String tag);
}
