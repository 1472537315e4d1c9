/*
 * The formatter plugs into MPAndroidChart and ignores the context it is given. Math.round rounds
 * halves up, so 21.5 reads "22°" and -0.5 reads "0°".
 */
package com.calrelio.hbapps.weather.forecast.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Labels the hourly chart's points as whole degrees, e.g. 21.4 as "21°".
 */
public class MyValueFormatter implements IValueFormatter {
    public MyValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return Math.round(value) + "\u00B0";
    }
}
