/*
 * Builds the radar's temperature legend as fixed bands.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import com.calrelio.hbapps.weather.forecast.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

public class RadarConstants {

    /** The temperature legend of the radar: 31 bands of 3 °C, hottest first. */
    public static class RadarModelRepository {

        /** A new list on each call: TemperatureView clears the list it held before. */
        public static List<RadarModel> getRadarModels() {
            List<RadarModel> models = new ArrayList<>();
            // max runs 50, 47, … down to -40, giving bands from 47–50 down to -43–-40; the loop
            // stops once max reaches -43.
            for (int max = 50; max > -43; max -= 3) {
                models.add(new RadarModel(max - 3, max));
            }
            return models;
        }
    }
}
