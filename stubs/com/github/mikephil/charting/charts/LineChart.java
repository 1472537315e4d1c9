// Stand-in for MPAndroidChart's LineChart: a plain view that keeps its LineData and draws simple lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // This plain chart takes no touches and draws no grid background, so these switches change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Redraws with the data's current ranges. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Only the data lines are drawn here; unlike MPAndroidChart, no axes, grid lines, legend or
     * description appear, whatever their switches say.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float pad = 16 * getResources().getDisplayMetrics().density;
        float yMin = axisLeft.getMinimum(data.getYMin());
        float yMax = axisLeft.getMaximum(data.getYMax());
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ((LineDataSet) data.getDataSetByIndex(i)).draw(canvas, pad, pad, getWidth() - pad, getHeight(),
                    data.getXMin(), data.getXMax(), yMin, yMax, i);
        }
    }
}
