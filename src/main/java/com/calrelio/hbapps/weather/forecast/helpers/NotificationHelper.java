/*
 * Wraps NotificationManagerCompat for one context to report whether the user or system currently
 * allows this app's notifications.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/** Tells whether the system lets this app post notifications. */
public class NotificationHelper {
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
