package com.calrelio.hbapps.weather.forecast.weather;

import android.view.View;

/**
 * Item click callback passing the view, its position and the nestScrollView flag.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, boolean nestScrollView);
}
