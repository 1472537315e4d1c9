/*
 * Builds the radar layer list for the layer menu and the embed-page address for a chosen layer,
 * place and units. getRadarTypes walks RadarLayerType in declared order and keys each entry by the
 * constant's name. buildRadarUrl maps that key back through RadarLayerType.from and reads the
 * shared map size from RadarTypeHelper, so that size should be set before the address is built.
 * The static offlineMode flag decides whether the result is a bare address or an HTML page
 * wrapping it in a full-size iframe.
 */
package com.calrelio.hbapps.weather.forecast.helpers.radar;

import android.content.Context;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarTypeHelper.RadarLayerType;
import com.calrelio.hbapps.weather.forecast.models.AppSettings;
import com.calrelio.hbapps.weather.forecast.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/** The radar layers offered and the radar page address for a place, layer and units. */
public class RadarConfig {
    private static final String RADAR_SITE = "https://embed.windy.com/embed2.html";
    private static final int ZOOM = 5;
    /** When set, buildRadarUrl gives HTML that embeds the page, and callers load it as content. */
    public static boolean offlineMode = false;

    /**
     * Every layer gets the same pair of icons, and type holds the enum name such as "RAIN", which
     * buildRadarUrl accepts back.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (RadarLayerType layer : RadarLayerType.values()) {
            types.add(new RadarType(layer.toString(), context.getString(layer.titleRes),
                    R.drawable.ic_radar_type, R.drawable.ic_radar_type_active));
        }
        return types;
    }

    /** settings null keeps the site's default units. */
    public static String buildRadarUrl(String type, double latitude, double longitude, AppSettings settings) {
        // For example, "WIND" at 21.0, 105.8 with settings ("F", "Mph") gives
        // ?lat=21.0&lon=105.8&zoom=5&width=360&height=480&overlay=wind&level=surface&marker=true&metricTemp=%C2%B0F&metricWind=mph.
        // A temperature other than F counts as Celsius, and a distance other than Kmh counts as
        // mph.
        String url = RADAR_SITE + "?lat=" + latitude + "&lon=" + longitude + "&zoom=" + ZOOM
                + "&width=" + RadarTypeHelper.mapWidthDp + "&height=" + RadarTypeHelper.mapHeightDp
                + "&overlay=" + RadarLayerType.from(type).overlay + "&level=surface&marker=true"
                + "&metricTemp=" + (settings == null ? "default" : "F".equalsIgnoreCase(settings.temperature) ? "%C2%B0F" : "%C2%B0C")
                + "&metricWind=" + (settings == null ? "default" : "Kmh".equalsIgnoreCase(settings.distance) ? "km%2Fh" : "mph");
        return offlineMode ? "<html><body style=\"margin:0\"><iframe width=\"100%\" height=\"100%\" frameborder=\"0\" src=\""
                + url + "\"></iframe></body></html>" : url;
    }
}
