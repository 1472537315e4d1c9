/*
 * One menu entry for a radar layer; type is the RadarLayerType name that RadarConfig.buildRadarUrl
 * and RadarLayerType.from turn back into a layer.
 */
package com.calrelio.hbapps.weather.forecast.models.radar;

/** One radar layer of the drop menu: its key, title and the icons for the normal and chosen states. */
public class RadarType {
    public String type;
    public String title;
    public int icon;
    public int iconActive;

    public RadarType(String type, String title, int icon, int iconActive) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
