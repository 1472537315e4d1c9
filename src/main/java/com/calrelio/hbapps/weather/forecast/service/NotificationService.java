/*
 * Keeps an ongoing, low-importance weather notification for the first saved address up to date.
 * onStartCommand picks the address, then either uses the stored forecast or starts a request. The
 * request ends in onRequestSuccess or onRequestError, and every path ends in finish, which posts
 * when there is data and then stops the service. The address and cached fields carry state from
 * onStartCommand to those callbacks. startAlarm and cancelAlarm build the same service
 * PendingIntent, so cancelAlarm matches the alarm that startAlarm set.
 */
package com.calrelio.hbapps.weather.forecast.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.weather.Currently;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.network.NetworkCallback;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.network.WeatherRequest;

import java.util.List;

/**
 * Posts the ongoing notification (id 1122) with the current weather of the first address. It is
 * run every 30 minutes by the alarm with request code 0 that MainActivity, LocationService and the
 * drawer set; the forecast comes from the cache while it is younger than 15 minutes, else from
 * the forecast service.
 */
public class NotificationService extends Service implements NetworkCallback {
    /**
     * Both notify and cancelAlarm use this id, so a new post replaces the old notification and
     * cancel removes it.
     */
    public static final int NOTIFICATION_ID = 1122;
    /**
     * The builder and the channel created in newBuilder must use the same id.
     */
    private static final String CHANNEL_ID = "weather";

    /**
     * Set in onStartCommand and read by the request callbacks; a later start replaces it before an
     * older answer arrives.
     */
    private Address address;
    /**
     * The stored forecast, possibly stale or null, used as the fallback when the request fails or
     * cannot be parsed.
     */
    private WeatherEntity cached;

    /** Sets the half-hour alarm as the drawer does and runs the service once. */
    public static void startAlarm(Context context) {
        // Same explicit intent and request code 0 as in cancelAlarm, which is what lets the two
        // PendingIntents match.
        Intent intent = new Intent(context, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, then every half hour; since API 19, repeating alarms are
        // inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Runs the service at once as well as through the alarm.
        context.startService(intent);
    }

    /** Cancels the half-hour alarm and removes the notification. */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel matches alarms by intent equality, so a PendingIntent built the same
        // way as in startAlarm is enough.
        alarmManager.cancel(PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Also clears the notification already posted.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // Only the first address is used; a null or empty list gives null.
        address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        // Without coordinates nothing is posted, and any notification already shown stays as it
        // was.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        // Looked up by the address's coordinates, the same key that onRequestSuccess saves under.
        cached = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);
        // Stored data updated 10 minutes ago (600,000 ms) is reused, data 20 minutes old triggers
        // a request, and when offline the stored data is used whatever its age, or nothing is
        // posted if there is none.
        if ((cached != null && System.currentTimeMillis() - cached.getUpdatedTime() < 15 * 60 * 1000)
                || !WeatherUtils.isNetworkAvailable(this)) {
            finish(cached);
        } else {
            new WeatherRequest(this).requestWeather(latitude, longitude, 0L);
        }
        // Not restarted if the process is killed; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {
        // An answer that cannot be parsed yields null, and then the cached forecast is shown
        // instead.
        WeatherEntity weather = WeatherUtils.parseWeatherData(response);
        if (weather != null) {
            // This timestamp drives the 15-minute reuse check on later runs.
            weather.setUpdatedTime(System.currentTimeMillis());
            weather.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), weather);
        }
        finish(weather != null ? weather : cached);
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String error) {
        // A failed request still posts the stored forecast, however old; with none, only stopSelf
        // runs.
        finish(cached);
    }

    /**
     * Single exit point for all three paths, so the service always stops after one run.
     */
    private void finish(WeatherEntity weather) {
        if (weather != null) {
            showNotification(weather, place());
        }
        stopSelf();
    }

    /** Posts the ongoing notification, unless the toggle was turned off meanwhile. */
    protected void showNotification(WeatherEntity weather, String place) {
        // Checked at post time; when off, nothing is posted, but an existing notification is not
        // removed here.
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            return;
        }
        Currently currently = weather.getCurrently();
        // Reusing the id replaces the previous notification instead of adding another.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, newBuilder()
                .setOngoing(true)
                .setContentTitle(temperature(currently.getTemperature()) + "  " + place)
                .setContentText(WeatherUtils.translateSummary(currently.getSummary(), this))
                .build());
    }

    private String place() {
        String place = address.getFormatted_address();
        // A null or empty formatted address falls back to the current-location string.
        return place == null || place.isEmpty() ? getString(R.string.txt_current_location) : place;
    }

    /** A raw (Fahrenheit) temperature in the unit set, with its sign. */
    protected String temperature(double fahrenheit) {
        // The unit is stored as a string; anything other than "true" in any case, including a
        // missing value, means Celsius.
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        // Math.round rounds halves up, so 20.5 gives 21 and -3.5 gives -3.
        long value = Math.round(isFahrenheit ? fahrenheit : WeatherUtils.toCelsius(fahrenheit));
        return value + "°" + getString(isFahrenheit ? R.string.F : R.string.C);
    }

    protected NotificationCompat.Builder newBuilder() {
        // Channels exist only from API 26; calling this again with the same id keeps the existing
        // channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification opens MainActivity.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(open);
    }
}
