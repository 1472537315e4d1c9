/*
 * Callback for reporting that the user picked a different radar layer.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar;

import com.calrelio.hbapps.weather.forecast.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeChanged(RadarType radarType);
}
