/*
 * Drives the lock-screen overlay end to end under Robolectric: turning it on from the home page,
 * the drawer or its own menu, starting ServiceLockScreen on screen-off, reading what the overlay
 * window shows, and unlocking by a horizontal drag. Robolectric only records started services, so
 * each test builds the service itself, often from the recorded intent, and then inspects the views
 * added to the shadow window manager. Weather comes either from a real first-page fetch or from
 * the CACHE JSON saved under the key the home page writes. The @Before step resets the manager
 * singleton, and helpers drain or search the started-service queue so each assertion sees only new
 * starts.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.helpers.LockScreenManager;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.service.ServiceLockScreen;
import com.calrelio.hbapps.weather.forecast.weather.LockScreenEvents;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockScreenTest extends AppTestBase {
    /**
     * Action of the broadcast the overlay sends when it unlocks; tests send or look for it by this
     * string.
     */
    private static final String UNLOCK = "com.calrelio.hbapps.weather.forecast.unlock";
    // 50.2 F now, today 41..59 F, as the forecast service answers and the home page caches it
    private static final String CACHE = "{\"timezone\":\"Etc/GMT\",\"offset\":\"0\",\"currently\":{\"summary\":\"Clear\","
            + "\"icon\":\"clear-day\",\"temperature\":50.2,\"windSpeed\":10},\"hourly\":{\"data\":[{\"time\":1800000000,"
            + "\"temperature\":48}]},\"daily\":{\"data\":[{\"time\":1800000000,\"temperatureMin\":41,\"temperatureMax\":59}]}}";

    /**
     * Reflection sets the private static field to null, so the next getInstance call builds a
     * manager bound to the current test's application.
     */
    @Before
    public void freshLockScreenManager() throws Exception {
        // The manager is a process-wide singleton; each test has a new application to register on.
        Field instance = LockScreenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void lockButtonTurnsOnAndScreenOffShowsCachedWeatherUntilUnlocked() {
        // Overlay permission is granted up front; without it the service asks for the permission
        // instead of adding a window, as the last test shows.
        ShadowSettings.setCanDrawOverlays(true);
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        MainActivity activity = startMain();
        // The home page fetches and saves the first address's weather asynchronously, so the test
        // polls until that entry exists before reading it.
        waitFor("the first page's cached weather", () -> cached() != null);
        // Drops the services the home page started on launch, so the later check finds the lock
        // service among new starts only.
        drainStartedServices();

        activity.findViewById(R.id.ll_lock_home).performClick();
        // With permission already granted, the click stores the flag at once, with no permission
        // round trip.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertLockServiceStarted();

        // Screen-off must start the lock service again; Robolectric records that intent without
        // running anything, so the test takes it to build the service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(100);
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), again.getComponent().getClassName());

        // The temperature and the clock are read before the service is built, so assertClock can
        // accept either this minute or the next.
        double fahrenheit = cached().getCurrently().getTemperature();
        String before = now("HH:mm");
        Robolectric.buildService(ServiceLockScreen.class, again).create();
        settle(500);
        View overlay = overlay();
        assertNotNull("overlay window added", overlay);
        long celsius = Math.round(WeatherUtils.toCelsius(fahrenheit));
        // The overlay pads positive one-digit Celsius values with a zero: a reading that rounds to
        // 7 is expected as "07", while 10, 0 and -3 show as "10", "0" and "-3".
        assertEquals((celsius > 0 && celsius < 10 ? "0" : "") + celsius, text(overlay, R.id.tv_temperature_lock));
        // Celsius is expected because KEY_FAHRENHEIT_TEMPERATURE is never set in this test.
        assertEquals("c", text(overlay, R.id.tv_type_temperate_lock));
        assertEquals("London, UK", text(overlay, R.id.tv_address_lock));
        // the details page shows the dew point in the unit set too
        assertEquals("" + Math.round(WeatherUtils.toCelsius(cached().getCurrently().getDewPoint())),
                text(overlay, R.id.tvDewPointLock));
        assertClock("HH:mm", before, text(overlay, R.id.tv_time_hour_lock));
        // In the default 24-hour format the AM/PM label stays empty.
        assertEquals("", text(overlay, R.id.tv_type_time_lock_home));

        // a drag from the unlock bar's thumb across the whole width unlocks
        View bar = overlay.findViewById(R.id.iv_unlock);
        // getLocationInWindow gives window coordinates, which are the overlay root's own
        // coordinates since the overlay is the window's root view; y is the bar's vertical centre.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        // Starting 20 px in lands on the thumb, and ending 40 px past the right edge makes the
        // drag span the whole width.
        drag(overlay, at[0] + 20, overlay.getWidth() + 40, y);
        assertNull("overlay removed", overlay());
    }

    @Test
    public void firstPageShowsFahrenheitClockTicksIn12hAndSwipeUnlocks() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // No address is saved in this test, so the overlay shows the CACHE entry as it is.
        cacheWeather();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        // Taken before the overlay exists, so the count after unlock can be compared with it.
        int listeners = swipeListeners();
        String before = now("HH:mm");
        Robolectric.buildService(ServiceLockScreen.class).create();
        settle(500);
        View overlay = overlay();
        // 50.2 in Fahrenheit rounds to 50, and two digits get no zero padding.
        assertEquals("50", text(overlay, R.id.tv_temperature_lock));
        assertEquals("f", text(overlay, R.id.tv_type_temperate_lock));
        // Only checks that these strings appear among the overlay's texts, not in which views.
        assertTrue(texts(overlay).containsAll(Arrays.asList("Min: 41", "Max: 59")));
        assertClock("HH:mm", before, text(overlay, R.id.tv_time_hour_lock));

        // the minute tick re-reads the 12-hour setting
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        before = now("hh:mm");
        // Pattern "a" is the SimpleDateFormat AM/PM marker, read now for the same before-or-after
        // tolerance.
        String amPm = now("a");
        // The tick is sent by hand so the overlay refreshes without waiting for a real minute.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle(100);
        assertClock("hh:mm", before, text(overlay, R.id.tv_time_hour_lock));
        assertClock("a", amPm, text(overlay, R.id.tv_type_time_lock_home));

        // a swipe to the right across the whole width opens the layout and unlocks
        drag(overlay, 10, overlay.getWidth() + 20, 120);
        assertNull("overlay removed", overlay());
        // After unlock no window remains, and the swipe listener list is back to its size before
        // the service ran, so the overlay removed what it registered.
        assertTrue("no window left", windows().getViews().isEmpty());
        assertEquals("swipe listeners released", listeners, swipeListeners());
    }

    @Test
    public void aFreshForecastReplacesTheCachedOne() {
        ShadowSettings.setCanDrawOverlays(true);
        // CACHE gives the overlay data at once; the London forecast then replaces it.
        cacheWeather();
        // nothing cached for London itself, so the lock screen asks the forecast service
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        Robolectric.buildService(ServiceLockScreen.class).create();
        // getWeatherData returns null until the answer for those exact coordinates is stored, so
        // the test polls for it.
        waitFor("London's forecast", () -> ApplicationModules.getInstance().getWeatherData(app, 51.5074, -0.1278) != null);
        // The extra settle lets the overlay redraw with the fresh forecast before its text is
        // read.
        settle(500);
        long celsius = Math.round(WeatherUtils.toCelsius(
                ApplicationModules.getInstance().getWeatherData(app, 51.5074, -0.1278).getCurrently().getTemperature()));
        // Same zero-padding rule as in the first test, applied to the fresh London reading.
        assertEquals((celsius > 0 && celsius < 10 ? "0" : "") + celsius, text(overlay(), R.id.tv_temperature_lock));
        assertEquals("London, UK", text(overlay(), R.id.tv_address_lock));
    }

    @Test
    public void afterTheUnlockBroadcastTheDrawerLockToggleStillAsks() {
        // The flag is stored directly, so the drawer toggle starts checked with no permission
        // flow.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        startMain();
        // The unlock broadcast must leave the lock setting on: the drawer toggle still reads
        // checked afterwards.
        app.sendBroadcast(new Intent(UNLOCK)); // as the lock screen menu's Done sends it
        settle(100);
        ToggleButton toggle = NavigationDrawerFragment.drawerView.findViewById(R.id.tg_lock_screen);
        assertTrue(toggle.isChecked());
        // Turning the toggle off opens a MaterialDialog whose text includes txt_off_lock_screen;
        // its positive button then stores "false".
        toggle.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(app.getString(R.string.txt_off_lock_screen)));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle(100);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
    }

    @Test
    public void menuDialogTogglesLockAndDailyAlarmsAndDoneUnlocks() {
        ShadowSettings.setCanDrawOverlays(true);
        cacheWeather();
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        Robolectric.buildService(ServiceLockScreen.class).create();
        settle(500);
        // The overlay's settings icon opens the menu dialog, found as the latest dialog shown.
        overlay().findViewById(R.id.iv_setting_lock).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        // Turning the lock off from the menu both stores "false" and stops ServiceLockScreen.
        menu.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Turning daily notifications on schedules three alarms; turning them off again leaves no
        // scheduled alarm in the AlarmManager shadow.
        menu.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        menu.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // with the lock screen now off, Done takes the overlay away and tells the app
        menu.findViewById(R.id.tvDoneLock).performClick();
        settle(100);
        assertNull("overlay removed", overlay());
        // The UNLOCK action is searched among every broadcast the app sent during the test.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UNLOCK.equals(i.getAction())));
    }

    @Test
    public void withoutPermissionItIsAskedForAndTheConfirmDialogTurnsItOff() {
        // the service alone asks for the permission and adds no window
        Robolectric.buildService(ServiceLockScreen.class).create();
        // The first activity started is the system screen for granting overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(overlay());

        saveAddresses(address("Paris, France", 48.8566, 2.3522));
        MainActivity activity = startMain();
        drainStartedServices();
        // Without permission the home button asks through startActivityForResult with request code
        // 1102 and stores nothing yet, so the flag is still null.
        activity.findViewById(R.id.ll_lock_home).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1102, asked.requestCode);
        assertNull(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));

        // Granting before the result is delivered models the user allowing it in settings; the
        // result then stores "true" and starts the lock service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertLockServiceStarted();

        // With the lock on, the same home button opens an AlertDialog asking to turn it off; its
        // positive button turns it off and stops the service.
        activity.findViewById(R.id.ll_lock_home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The manager still reports itself running for the app, while a later screen-off starts no
        // service, as the last lines check.
        assertTrue(LockScreenManager.getInstance().isRunning(app));
        // The queue is emptied so that a null next start proves the screen-off broadcast started
        // nothing.
        drainStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(100);
        assertNull("no lock screen once it is off", shadowOf(app).getNextStartedService());
    }

    /**
     * The weather saved under the home page's cache key, or null while nothing is saved there.
     */
    private WeatherEntity cached() {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app);
    }

    /**
     * Parses CACHE into a WeatherEntity and saves it under that same key, as if the home page had
     * cached it.
     */
    private void cacheWeather() {
        PreferenceHelper.saveObjectSPR(WeatherUtils.parseWeatherData(CACHE), "KEY_ADD_DATABASE_WEATHER", app);
    }

    /**
     * The loop has no body because each getNextStartedService call removes the intent it returns;
     * it ends when the queue is empty.
     */
    private void drainStartedServices() {
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    /**
     * Pops recorded starts until one names ServiceLockScreen, discarding starts of other services
     * before it; if none is found started ends null and the assertion fails.
     */
    private void assertLockServiceStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !ServiceLockScreen.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull("ServiceLockScreen started", started);
    }

    /**
     * The shadow of the window service keeps the views added as windows, which is how the tests
     * find the overlay.
     */
    private ShadowWindowManagerImpl windows() {
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Reads the private listeners list of the swipeStartListeners registry by reflection and
     * returns its current size.
     */
    private static int swipeListeners() throws Exception {
        Field listeners = LockScreenEvents.Registry.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(LockScreenEvents.swipeStartListeners)).size();
    }

    /** The lock screen's window among the WindowManager's views, or null. */
    private View overlay() {
        for (View view : windows().getViews()) {
            if (view.getId() == R.id.view_main_lock_screen) return view;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Formats the current time for the given pattern with the default locale.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    /** The clock shows the time read before or now (a minute may turn meanwhile). */
    private static void assertClock(String pattern, String before, String shown) {
        // Read after the shown text, so a minute turning between the two reads is accepted: with
        // before 09:59 and after 10:00, either value passes.
        String after = now(pattern);
        assertTrue(shown + " is neither " + before + " nor " + after, shown.equals(before) || shown.equals(after));
    }

    /** A horizontal finger drag across the window's root view, in moves of 5 px, until the window goes. */
    private static void drag(View root, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        // The drag length in whole 5 px moves: from 10 to a 480 px window's width plus 20 gives
        // 490 px and 98 steps, so move i lands at 10 + 5i and the extra event i = 99 is ACTION_UP
        // at 500.
        int steps = (int) Math.abs(toX - fromX) / 5;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The loop stops early once the root has no parent, so no further events go to a window
        // already removed; event times advance 10 ms a step from the down time.
        for (int i = 1; i <= steps + 1 && root.getParent() != null; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10,
                    i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * Math.min(i, steps) / steps, y, 0));
        }
        // Lets the removal and any posted work finish before the caller checks the windows.
        settle(100);
    }
}
