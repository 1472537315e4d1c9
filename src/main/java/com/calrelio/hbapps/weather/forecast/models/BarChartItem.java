/*
 * Holds one day's bar values; the constructor leaves progressMax at 0, so it stays 0 until
 * assigned afterwards.
 */
package com.calrelio.hbapps.weather.forecast.models;

/** One day's bar of the daily chart: its range (progress) against the largest range (progressMax). */
public class BarChartItem {
    public int progress;
    public int progressMax;
    public int min;
    public int max;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
