/*
 * A single callback carrying the touched view and an int parentPosition supplied by the caller.
 */
package com.calrelio.hbapps.weather.forecast.weather;

import android.view.View;

/**
 * A touch on a list row, so the host can keep its pager from taking the gesture.
 */
public interface ItemTouchItem {
    void onItemTouch(View view, int parentPosition);
}
