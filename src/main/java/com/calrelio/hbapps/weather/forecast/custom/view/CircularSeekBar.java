/*
 * setMax and setProgress store a value and call invalidate, and onDraw recomputes all geometry
 * from the current size and padding on every pass. Both arcs share one bounding rectangle, so the
 * progress arc and the dot always lie on the track.
 */
package com.calrelio.hbapps.weather.forecast.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle arc from left to right, filled up to the progress, with a dot at its end (the
 * sun's way from sunrise to sunset).
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp, scaled by screen density so it looks the same on any display.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#ead709"));
        pointerPaint.setColor(Color.parseColor("#ead709"));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is clamped to 0..max, so setProgress(150) with max 100 stores 100. Progress is
        // not re-clamped when setMax is called later.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot's radius is 4 dp. The drawing area is inset by it on every side so the dot at
        // either end of the arc is not clipped.
        float pointer = 4 * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pointer;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * pointer;
        // A half circle needs a width of 2r and a height of r. For example, a 200 by 60 area gives
        // r = 60, and a 100 by 80 area gives r = 50.
        float r = Math.min(width / 2f, height);
        // A view with no room left after padding draws nothing.
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + pointer + width / 2f;
        // The centre sits r below the top, so the half circle's flat side lies on the bottom of
        // the area.
        float cy = getPaddingTop() + pointer + r;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        // For example, progress 50 with max 100 sweeps 90°. When max is 0 the sweep is 0, which
        // avoids dividing by zero.
        float sweep = max > 0 ? 180f * progress / max : 0;
        // Canvas angles start at 3 o'clock and grow clockwise. A start of 180 is the left end, and
        // the sweep runs over the top to the right.
        canvas.drawArc(arcRect, 180, 180, false, trackPaint);
        canvas.drawArc(arcRect, 180, sweep, false, progressPaint);
        // At a sweep of 90 the angle is 270°, where cos is 0 and sin is -1, so the dot sits at the
        // top centre because screen y grows downward.
        double angle = Math.toRadians(180 + sweep);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), pointer, pointerPaint);
    }
}
