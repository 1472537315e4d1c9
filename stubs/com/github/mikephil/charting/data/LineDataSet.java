// Stand-in for MPAndroidChart's LineDataSet: entries plus how the line is drawn.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    /**
     * Lines default to 1 dp here, whereas MPAndroidChart's line data sets default to 2.5 dp.
     */
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values != null ? values : new ArrayList<Entry>();
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    /**
     * Draws the line (with fill, circles and value labels as set) into the given area, mapping
     * x from [xMin, xMax] and y from [yMin, yMax].
     */
    public void draw(Canvas canvas, float left, float top, float right, float bottom,
                     float xMin, float xMax, float yMin, float yMax, int dataSetIndex) {
        if (values.isEmpty()) {
            return;
        }
        // Circles here are a fixed 4 dp dot in the line colour, without the hole MPAndroidChart
        // draws by default, and sizes are scaled by the system display density.
        float density = Resources.getSystem().getDisplayMetrics().density;
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;
        float[] px = new float[values.size()];
        float[] py = new float[values.size()];
        Path line = new Path();
        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            px[i] = left + (e.getX() - xMin) / xRange * (right - left);
            py[i] = bottom - (e.getY() - yMin) / yRange * (bottom - top);
            if (i == 0) {
                line.moveTo(px[i], py[i]);
            } else {
                line.lineTo(px[i], py[i]);
            }
        }
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(px[px.length - 1], bottom);
            fill.lineTo(px[0], bottom);
            fill.close();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(fillColor);
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawPath(line, paint);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(valueTextColor);
        text.setTextSize(valueTextSize * density);
        text.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            if (drawCircles) {
                canvas.drawCircle(px[i], py[i], 4 * density, paint);
            }
            Entry e = values.get(i);
            String label = valueFormatter != null
                    ? valueFormatter.getFormattedValue(e.getY(), e, dataSetIndex)
                    : String.valueOf(e.getY());
            canvas.drawText(label, px[i], py[i] - 6 * density, text);
        }
    }
}
