// Stand-in for MPAndroidChart's value formatter: turns a drawn value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {
    /**
     * Takes no ViewPortHandler, which MPAndroidChart's version of this method also receives.
     */
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
