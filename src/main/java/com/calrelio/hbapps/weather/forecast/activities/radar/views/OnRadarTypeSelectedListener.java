/*
 * Callback through which a radar type tile reports the RadarType that was clicked.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar.views;

import com.calrelio.hbapps.weather.forecast.models.radar.RadarType;

public interface OnRadarTypeSelectedListener {
    void onRadarTypeSelected(RadarType radarType);
}
