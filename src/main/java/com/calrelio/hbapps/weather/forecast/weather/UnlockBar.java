/*
 * Registers itself as its own change listener, so setting another listener from outside would
 * replace the unlock check. The check runs only when a drag ends, and the bar always goes back to
 * zero afterwards.
 */
package com.calrelio.hbapps.weather.forecast.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide to unlock: the thumb is dragged from the start; letting go at the end unlocks, anywhere
 * else the thumb goes back to the start.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final int MAX = 100;
    /**
     * Out of 100, so letting go at 96 unlocks while letting go at 94 only resets.
     */
    private static final int UNLOCK_AT = 95;
    private OnUnlockListener unlockListener;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX);
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    public void reset() {
        // Called after every drag, whether or not it unlocked.
        setProgress(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag must start on the thumb, so a tap near the end does not unlock.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getThumb() != null
                && event.getX() > getPaddingLeft() + getThumb().getBounds().right + getThumbOffset()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a listener, a full drag only resets the bar.
        if (getProgress() >= UNLOCK_AT) {
            if (unlockListener != null) {
                unlockListener.onUnlock();
            }
        }
        reset();
    }
}
