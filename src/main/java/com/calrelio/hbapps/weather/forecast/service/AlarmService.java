/*
 * Schedules three daily repeating alarms that start this service, and turns the fetched forecast
 * into one auto-cancelling notification. schedule cancels first and then registers one
 * PendingIntent per hour. The intents differ only by request code 111 + index, so cancel rebuilds
 * the same intents to remove them. showNotification overrides the NotificationService hook to
 * format the text, while fetching, temperature() and newBuilder come from that parent class.
 */
package com.calrelio.hbapps.weather.forecast.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;

import java.util.Calendar;

/**
 * Run by the daily alarms at 6, 12 and 18 h (request codes 111 to 113): posts the day's forecast
 * of the first address, fetched the way NotificationService fetches it.
 */
public class AlarmService extends NotificationService {
    public static final int DAILY_NOTIFICATION_ID = 1123;
    private static final int[] HOURS = {6, 12, 18};

    /** Sets the three daily alarms as the drawer does, replacing any set before. */
    public static void schedule(Context context) {
        // Clears the three alarms first, so calling schedule again leaves only the new set.
        cancel(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < HOURS.length; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, HOURS[i]);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // A time already past today moves to tomorrow: scheduling at 13:30 sets the 6 and 12 h
            // alarms for the next day and the 18 h alarm for today.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // INTERVAL_DAY repeats each alarm daily from that first time, and RTC_WAKEUP wakes the
            // device to deliver it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    pendingIntent(context, 111 + i));
        }
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < HOURS.length; i++) {
            alarmManager.cancel(pendingIntent(context, 111 + i));
        }
    }

    private static PendingIntent pendingIntent(Context context, int requestCode) {
        // Every intent targets the same class with no extras, so the request code alone keeps the
        // three alarms apart.
        return PendingIntent.getService(context, requestCode, new Intent(context, AlarmService.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void showNotification(WeatherEntity weather, String place) {
        // Index 0 of the daily data is taken as today; an empty daily list throws
        // IndexOutOfBoundsException here.
        DataDay today = weather.getDaily().getData().get(0);
        // The probability from 0 to 1 becomes a whole percent, so 0.456 rounds to 46.
        String text = getString(R.string.settings_daily_text,
                WeatherUtils.translateSummary(today.getSummary(), this),
                temperature(today.getTemperatureMax()), temperature(today.getTemperatureMin()),
                Math.round(today.getPrecipProbability() * 100));
        // A fixed id means each alarm replaces the previous daily notification rather than adding
        // another one.
        NotificationManagerCompat.from(this).notify(DAILY_NOTIFICATION_ID, newBuilder()
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.settings_daily_title, place))
                .setContentText(text)
                .build());
    }
}
