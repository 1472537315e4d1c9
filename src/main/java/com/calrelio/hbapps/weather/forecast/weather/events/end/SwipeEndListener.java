/*
 * One-method callback interface; implementers receive onSwipeEnd with no arguments.
 */
package com.calrelio.hbapps.weather.forecast.weather.events.end;

public interface SwipeEndListener {
    void onSwipeEnd();
}
