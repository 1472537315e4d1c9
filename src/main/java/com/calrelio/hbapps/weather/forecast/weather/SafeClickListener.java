/*
 * Debounces clicks: subclasses put their handling in onSafeClick, which runs at most once per
 * second per listener instance.
 */
package com.calrelio.hbapps.weather.forecast.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores clicks that come within a second of the last handled one.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is unaffected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        // Zero marks no click yet, so the first one always passes; after a click at 5000 ms, one
        // at 5800 is dropped and one at 6000 passes, because the gap must be below 1000 to be
        // dropped.
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        // Only handled clicks reset the timer, so dropped clicks do not extend the wait.
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
