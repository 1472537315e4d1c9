/*
 * ServiceLockScreen implements this by dispatching on the view id, and it ignores longClick.
 */
package com.calrelio.hbapps.weather.forecast.weather;

import android.view.View;

/**
 * Clicks on the lock screen's buttons.
 */
public interface LockScreenControl {
    void onButtonClicked(View view, boolean longClick);
}
