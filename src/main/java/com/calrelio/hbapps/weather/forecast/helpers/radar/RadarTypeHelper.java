/*
 * Defines the radar layers, each with the site's overlay name and a title resource, and the map
 * size in dp that RadarConfig puts into the radar address. Lookups by stored name go through
 * RadarLayerType.from, which never returns null, so callers can read overlay and titleRes
 * directly.
 */
package com.calrelio.hbapps.weather.forecast.helpers.radar;

import android.content.Context;

import com.calrelio.hbapps.weather.forecast.R;

/** The radar layers, their titles, and the map size (dp) that RadarActivity measures. */
public class RadarTypeHelper {
    /**
     * Start values used until something overwrites these static sizes; they go straight into the
     * width and height query parameters.
     */
    public static int mapWidthDp = 360;
    public static int mapHeightDp = 480;

    /** A layer is stored under its name; overlay is the radar site's name for it. */
    public enum RadarLayerType {
        RAIN("rain", R.string.radar_rain),
        TEMPERATURE("temp", R.string.radar_temperature),
        WIND("wind", R.string.radar_wind),
        CLOUDS("clouds", R.string.radar_clouds),
        PRESSURE("pressure", R.string.radar_pressure),
        WAVES("waves", R.string.radar_waves);

        public final String overlay;
        public final int titleRes;

        RadarLayerType(String overlay, int titleRes) {
            this.overlay = overlay;
            this.titleRes = titleRes;
        }

        /** The stored layer, or the first one while none is stored. */
        public static RadarLayerType from(String type) {
            for (RadarLayerType layer : values()) {
                // Matches the constant name, such as "RAIN", and not the overlay "rain"; the match
                // is case-sensitive, and a null or unknown name falls through to RAIN.
                if (layer.toString().equals(type)) {
                    return layer;
                }
            }
            return RAIN;
        }
    }

    public static String getRadarTypeTitle(Context context, String type) {
        return context.getString(RadarLayerType.from(type).titleRes);
    }
}
