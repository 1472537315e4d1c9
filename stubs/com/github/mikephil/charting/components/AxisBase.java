// Stand-in for MPAndroidChart's axis: line and grid switches and a fixed range.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected Float axisMinimum;
    protected Float axisMaximum;

    /** setDrawGridLines */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setAxisMinimum */
    public void a(float min) {
        axisMinimum = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
        axisMaximum = max;
    }

    /** The fixed minimum, or the given data minimum when none is set. */
    public float getMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float getMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }
}
