/*
 * One-method callback interface; implementers receive onSwipeCancel with no arguments.
 */
package com.calrelio.hbapps.weather.forecast.weather.events.cancel;

public interface SwipeCancelListener {
    void onSwipeCancel();
}
