/*
 * Checks the drawer's two notification toggles, and the services that the alarms start, against
 * Robolectric's notification and alarm managers. start saves preferences and two addresses, then
 * launches the activity. The tests click the drawer toggles and inspect the stored flags and the
 * scheduled alarms. They then run NotificationService or AlarmService by hand from the intent the
 * app queued or the alarm holds, because Robolectric does not run started services itself.
 * closeMain ends the activity after each test so that the next one starts from a new one.
 */
package com.calrelio.hbapps.weather.forecast.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.calrelio.hbapps.weather.forecast.AppTestBase;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.service.AlarmService;
import com.calrelio.hbapps.weather.forecast.service.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The drawer's ongoing and daily toggles, NotificationService and AlarmService. */
public class NotificationsTest extends AppTestBase {
    private static final double LAT = 51.5074, LNG = -0.1278;
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // main stays null if a test fails before start runs.
        if (main != null) main.pause().stop().destroy();
    }

    /**
     * Takes key/value pairs in order, so an odd number of arguments throws on the missing value.
     */
    private void start(String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            // Saved before the activity starts, so the drawer toggles and units start out from
            // these values.
            PreferenceHelper.saveStringSPR(keyValues[i], keyValues[i + 1], app);
        }
        // London comes first, so it is the address the ongoing notification uses.
        saveAddresses(address("London, UK", LAT, LNG), address("Paris, France", 48.8566, 2.3522));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
    }

    private void clickDrawer(int id) {
        NavigationDrawerFragment.drawerView.findViewById(id).performClick();
        settle(200);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Runs the service that the app started last, as Android would. */
    private void runStartedService(Class<? extends Service> type) {
        // Throws away earlier queued starts of other services, so a later call only sees services
        // started after this one.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertTrue("started " + type.getSimpleName(), intent != null);
        // Creates the service and delivers the intent once, the way the system would.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private String title(int id) {
        return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private String stored(String key) {
        return PreferenceHelper.getStringKey(key, app);
    }

    @Test
    public void ongoingTogglePostsFirstAddressWeatherInTheUnitSetAndOffCancels() {
        start("KEY_REMEMBER", "true", "KEY_FAHRENHEIT_TEMPERATURE", "true");
        // The ongoing notification is built from the first address's cached forecast, so the test
        // waits for that page's request to end.
        waitFor("the first page's forecast", () -> ApplicationModules.getInstance().getWeatherData(app, LAT, LNG) != null);
        double temperature = ApplicationModules.getInstance().getWeatherData(app, LAT, LNG).getCurrently().getTemperature();

        clickDrawer(R.id.tg_notifi_ongoing);

        assertEquals("true", stored("KEY_NOTIFICATION_ONGOING"));
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        // One alarm repeats every half hour and targets NotificationService.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        runStartedService(NotificationService.class);
        waitFor("notification 1122", () -> notifications().getNotification(1122) != null);
        // The title is the rounded temperature in the chosen unit, two spaces, then the address.
        assertEquals(Math.round(temperature) + "°F  London, UK", title(1122));
        assertTrue((notifications().getNotification(1122).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // F/C flipped while the ongoing notification is on: it is posted again in Celsius.
        clickDrawer(R.id.tgTemperature);
        // Changing the unit does not add a second alarm.
        assertEquals(1, alarms().size());
        runStartedService(NotificationService.class);
        // The service's value is in Fahrenheit, so (F − 32) × 5 / 9 rounded is expected; for
        // example, 50 °F gives 10 °C.
        assertEquals(Math.round((temperature - 32) * 5 / 9) + "°C  London, UK", title(1122));

        clickDrawer(R.id.tg_notifi_ongoing);
        assertEquals("false", stored("KEY_NOTIFICATION_ONGOING"));
        assertTrue(alarms().isEmpty());
        // Turning the toggle off clears every alarm and cancels the ongoing notification.
        assertNull(notifications().getNotification(1122));
    }

    @Test
    public void dailyToggleSetsThreeAlarmsAndAlarmServicePostsTheDay() {
        start();
        clickDrawer(R.id.tg_alarm);

        assertEquals("true", stored("KEY_DAILY_NOTIFICATION"));
        // The request codes 111, 112 and 113 index the hours array, so they map to 6:00, 12:00 and
        // 18:00.
        assertEquals(3, alarms().size());
        int[] hours = {6, 12, 18};
        ScheduledAlarm noon = null;
        for (ScheduledAlarm alarm : alarms()) {
            int code = shadowOf(alarm.operation).getRequestCode();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(hours[code - 111], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            if (code == 112) noon = alarm;
        }

        // The noon alarm fires with no cached forecast: AlarmService asks the forecast service.
        ApplicationModules.getInstance().saveWeatherData(app, LAT, LNG, null);
        Intent fired = shadowOf(noon.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        waitFor("the daily notification", () -> notifications().getNotification(AlarmService.DAILY_NOTIFICATION_ID) != null);
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, LAT, LNG);
        // Day 0 of the daily list is the one the notification calls Today.
        DataDay today = weather.getDaily().getData().get(0);
        assertEquals("Today in London, UK", title(AlarmService.DAILY_NOTIFICATION_ID));
        String text = notifications().getNotification(AlarmService.DAILY_NOTIFICATION_ID)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // No unit was saved, so the text is in Celsius, converted from the service's Fahrenheit
        // values.
        assertTrue(text, text.contains("High " + Math.round((today.getTemperatureMax() - 32) * 5 / 9) + "°C · Low "
                + Math.round((today.getTemperatureMin() - 32) * 5 / 9) + "°C"));

        clickDrawer(R.id.tg_alarm);
        assertEquals("false", stored("KEY_DAILY_NOTIFICATION"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void withNotificationsOffOnlyTheToastShows() {
        // Disabling notifications before start lets the drawer set up its toggles with
        // notifications already off.
        notifications().setNotificationsEnabled(false);
        start();
        assertFalse(NavigationDrawerFragment.drawerView.findViewById(R.id.tg_alarm).isClickable());

        clickDrawer(R.id.tg_notifi_ongoing);

        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        // A null value means the toggle was never saved, not even as "false".
        assertNull(stored("KEY_NOTIFICATION_ONGOING"));
        assertNull(stored("KEY_DAILY_NOTIFICATION"));
        assertTrue(alarms().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
