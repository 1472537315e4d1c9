/*
 * One-method callback interface; implementers receive onSwipeStart with no arguments.
 */
package com.calrelio.hbapps.weather.forecast.weather.events.start;

public interface SwipeStartListener {
    void onSwipeStart();
}
