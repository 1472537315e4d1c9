/*
 * Keeps one process-wide instance holding a screen-off receiver. start registers the receiver on
 * the application context, so it outlives the component that called start. Each screen-off
 * broadcast reads KEY_LOCK_SCREEN at that moment before starting ServiceLockScreen, so switching
 * the setting off takes effect without unregistering.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.service.ServiceLockScreen;

/**
 * Shows the lock screen again each time the screen turns off, while KEY_LOCK_SCREEN is on. The
 * receiver lives on the application context for the life of the process.
 */
public class LockScreenManager {
    private static LockScreenManager instance;
    private BroadcastReceiver screenOffReceiver;

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    public boolean isRunning(Context context) {
        // True once start has run in this process; the context argument is not used.
        return screenOffReceiver != null;
    }

    public void start(Context context) {
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    context.startService(new Intent(context, ServiceLockScreen.class));
                }
            }
        };
        context.getApplicationContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
