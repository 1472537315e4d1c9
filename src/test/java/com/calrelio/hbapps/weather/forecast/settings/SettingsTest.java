/*
 * Drives MainActivity under Robolectric with one saved London address and checks that unit and
 * notification settings end up in two places: the stored preferences and the text of the forecast
 * page the pager shows. The settings are changed through the navigation drawer's toggles,
 * SettingActivity's spinners and NotificationSetting's check boxes. Each test calls startWith
 * first, which stores preferences, builds MainActivity, waits for the page and keeps the
 * controller in main so closeMain can tear it down afterwards. Expected texts are worked out from
 * the WeatherEntity that ApplicationModules returns for the same coordinates, so no fixed weather
 * values are needed. Opening another activity pauses and stops main by hand, and backToMain brings
 * it back to the front.
 */
package com.calrelio.hbapps.weather.forecast.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calrelio.hbapps.weather.forecast.AppTestBase;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.activities.NotificationSetting;
import com.calrelio.hbapps.weather.forecast.activities.SettingActivity;
import com.calrelio.hbapps.weather.forecast.adapters.ForecastPagerAdapter;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/** The drawer's unit toggles, SettingActivity and NotificationSetting reach the open page. */
public class SettingsTest extends AppTestBase {
    /**
     * Coordinates of the one saved address; startWith also uses them to fetch the WeatherEntity
     * the page was drawn from.
     */
    private static final double LAT = 51.5074, LNG = -0.1278;
    /**
     * Set by startWith; it stays null if a test fails before MainActivity is built, which
     * closeMain checks for.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Steps the activity to destroyed so it does not carry into the next test.
        if (main != null) main.pause().stop().destroy();
    }

    /** Stores the given settings as the app does, saves one address and waits for its page. */
    private WeatherEntity startWith(String... keyValues) {
        // Arguments come in key, value pairs: startWith("KEY_REMEMBER", "true", "KEY_KM_DISTANCE",
        // "true") stores two strings, and an odd count makes the last read go past the end of the
        // array and throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            PreferenceHelper.saveStringSPR(keyValues[i], keyValues[i + 1], app);
        }
        // Settings are stored before MainActivity is built, so its first drawing already uses
        // them, as the °F check in the first test expects.
        saveAddresses(address("London, UK", LAT, LNG));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
        // A non-empty pressure text is taken as the sign that the page has been filled in.
        waitFor("the forecast", () -> text(R.id.tvPressure).length() > 0);
        // Fetches the forecast for the same coordinates, from which the tests work out the
        // expected text.
        return ApplicationModules.getInstance().getWeatherData(app, LAT, LNG);
    }

    private String text(int id) {
        // Reads from the fragment of the pager's current item, so the text is the page on screen;
        // the cast requires MainActivity's pager to use ForecastPagerAdapter.
        ForecastPagerAdapter adapter = (ForecastPagerAdapter) main.get().getPager().getAdapter();
        View page = adapter.getItem(main.get().getPager().getCurrentItem()).getView();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void clickDrawer(int id) {
        // The short settle after the click gives the resulting store and redraw time to run before
        // the test reads them.
        NavigationDrawerFragment.drawerView.findViewById(id).performClick();
        settle(200);
    }

    private String stored(String key) {
        // The tests expect null for a key that was never saved.
        return PreferenceHelper.getStringKey(key, app);
    }

    private static long celsius(double fahrenheit) {
        // 75°F gives (75 − 32) × 5 / 9 = 23.89, which rounds to 24, the way the page is expected
        // to show it.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    @Test
    public void temperatureToggleTurnsOpenPageFromFahrenheitToCelsius() {
        // KEY_REMEMBER is needed for the toggles to store and redraw, as the next test shows by
        // leaving it out.
        WeatherEntity weather = startWith("KEY_REMEMBER", "true", "KEY_FAHRENHEIT_TEMPERATURE", "true");
        double temperature = weather.getCurrently().getTemperature();
        // The temperature is shown rounded with no unit, so 71.6 reads "72"; the °F sign sits in a
        // separate view.
        assertEquals(String.valueOf(Math.round(temperature)), text(R.id.tvTemperature));
        assertEquals("°F", text(R.id.current_temp_unit_symbol));

        clickDrawer(R.id.tgTemperature);

        assertEquals("false", stored("KEY_FAHRENHEIT_TEMPERATURE"));
        assertEquals(celsius(temperature), Long.parseLong(text(R.id.tvTemperature)));
        assertEquals("°C", text(R.id.current_temp_unit_symbol));
        // The first daily entry feeds the minimum shown at the top, which carries a degree sign
        // but no unit letter.
        assertEquals(celsius(weather.getDaily().getData().get(0).getTemperatureMin()) + "°", text(R.id.min_temp_top));
    }

    @Test
    public void withoutRememberTheTogglesStoreAndChangeNothing() {
        // Nothing is stored, so KEY_REMEMBER is absent.
        startWith();
        // Captured before the clicks so each field can be compared with its own earlier text.
        String temperature = text(R.id.tvTemperature), wind = text(R.id.tvWindSpeed), sunrise = text(R.id.tvSunrise);

        clickDrawer(R.id.tgTemperature);
        clickDrawer(R.id.tgDistance);
        clickDrawer(R.id.tg_time_format_menu);

        // key_wind_speed_unit is among the keys that must stay unset, so the distance toggle must
        // not store a wind unit in this mode either.
        for (String key : new String[]{"KEY_FAHRENHEIT_TEMPERATURE", "KEY_KM_DISTANCE", "KEY_FORMAT_TIME_12H", "key_wind_speed_unit"}) {
            assertNull(key, stored(key));
        }
        assertEquals(temperature, text(R.id.tvTemperature));
        assertEquals(wind, text(R.id.tvWindSpeed));
        assertEquals(sunrise, text(R.id.tvSunrise));
    }

    @Test
    public void distanceAndTimeFormatTogglesRedrawWindAndSunTimes() {
        WeatherEntity weather = startWith("KEY_REMEMBER", "true", "KEY_KM_DISTANCE", "true");
        double mph = weather.getCurrently().getWindSpeed();
        // Wind speed comes in miles per hour; at 1.609344 km per mile, 10 mph gives 16.09, shown
        // as "16 km/h".
        assertEquals(Math.round(mph * 1.609344) + " km/h", text(R.id.tvWindSpeed));
        // With KEY_FORMAT_TIME_12H unset, times show as 24-hour "hh:mm" with no AM or PM.
        assertTrue(text(R.id.tvSunrise), text(R.id.tvSunrise).matches("\\d\\d:\\d\\d"));

        clickDrawer(R.id.tgDistance);
        assertEquals("false", stored("KEY_KM_DISTANCE"));
        assertEquals(Math.round(mph) + " mph", text(R.id.tvWindSpeed));
        // The wind text appears in two views, and both must follow the toggle.
        assertEquals(Math.round(mph) + " mph", text(R.id.wind_speed));

        clickDrawer(R.id.tg_time_format_menu);
        // The time toggle starts at 24-hour, so one click stores "true".
        assertEquals("true", stored("KEY_FORMAT_TIME_12H"));
        assertTrue(text(R.id.tvSunrise), text(R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(R.id.current_time_top), text(R.id.current_time_top).matches("\\d\\d:\\d\\d [AP]M"));
    }

    /** Opens SettingActivity from the drawer, picks the spinner positions (-1 leaves one) and saves. */
    private SettingActivity saveUnits(int pressure, int wind, int precipitation) {
        clickDrawer(R.id.ll_unit_settings);
        // Robolectric records the intent the drawer click asks for rather than starting it, so the
        // test builds SettingActivity itself from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The unit-settings entry must mark the intent with key_resetting_unit set to true.
        assertTrue(intent.getBooleanExtra("key_resetting_unit", false));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Pauses and stops MainActivity by hand, as happens when another activity covers it;
        // backToMain undoes this.
        main.pause().stop();
        int[] ids = {R.id.sp_pressure, R.id.sp_wind_speed, R.id.sp_precipitation};
        int[] positions = {pressure, wind, precipitation};
        for (int i = 0; i < ids.length; i++) {
            // Only non-negative positions are applied, so saveUnits(2, -1, -1) changes pressure
            // alone.
            if (positions[i] >= 0) ((Spinner) settings.findViewById(ids[i])).setSelection(positions[i]);
        }
        settings.findViewById(R.id.btn_save_setting).performClick();
        settle(200);
        return settings;
    }

    private void backToMain() {
        // Restart, start and resume is the path of a stopped activity coming back to the front.
        main.restart().start().resume();
        settle(500);
    }

    @Test
    public void unitsChosenInSettingActivityReachThePage() {
        // Only KEY_REMEMBER is set, so pressure starts in hPa and precipitation in mm.
        WeatherEntity weather = startWith("KEY_REMEMBER", "true");
        double hPa = weather.getDaily().getData().get(0).getPressure();
        assertEquals(Math.round(hPa) + " hPa", text(R.id.tvPressure));
        assertTrue(text(R.id.tvPrecipitation), text(R.id.tvPrecipitation).endsWith(" mm"));

        // Pressure position 0 is stored as "0" and shows mmHg, wind position 2 gives m/s and
        // precipitation position 1 gives inches, as the checks below expect.
        SettingActivity settings = saveUnits(0, 2, 1);
        // Saving closes SettingActivity.
        assertTrue(settings.isFinishing());
        assertEquals("0", stored("key_pressure_unit"));
        // Saving leaves KEY_REMEMBER on.
        assertEquals("true", stored("KEY_REMEMBER"));
        // Wind and precipitation redraw at once through DistanceUnitUpdater; pressure on return.
        assertEquals(Math.round(weather.getCurrently().getWindSpeed() * 0.44704) + " m/s", text(R.id.tvWindSpeed));
        assertTrue(text(R.id.tvPrecipitation), text(R.id.tvPrecipitation).endsWith(" in"));
        backToMain();
        // 1 hPa is 0.750062 mmHg, so 1013 hPa gives 759.81, shown as "760 mmHg".
        assertEquals(Math.round(hPa * 0.750062) + " mmHg", text(R.id.tvPressure));

        saveUnits(2, -1, -1);
        backToMain();
        // Atmospheres keep two decimals: 1013 / 1013.25 = 0.99975, times 100 rounds to 100, and
        // dividing by 100.0 gives 1.0, so the text is "1.0 atm".
        assertEquals(Math.round(hPa / 1013.25 * 100) / 100.0 + " atm", text(R.id.tvPressure));

        saveUnits(3, -1, -1);
        backToMain();
        // Millibars equal hectopascals, so only the unit name changes.
        assertEquals(Math.round(hPa) + " mbar", text(R.id.tvPressure));
    }

    private NotificationSetting openNotificationSetting() {
        clickDrawer(R.id.ll_notifi);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only the target class is checked; unlike the unit settings, no extra is expected.
        assertEquals(NotificationSetting.class.getName(), intent.getComponent().getClassName());
        NotificationSetting setting = Robolectric.buildActivity(NotificationSetting.class, intent).setup().get();
        main.pause().stop();
        return setting;
    }

    @Test
    public void notificationSettingStoresAsTheDrawerDoes() {
        startWith("KEY_REMEMBER", "true");
        NotificationSetting setting = openNotificationSetting();
        // Each click flips a check box that starts unchecked, turning on the ongoing and the daily
        // notification.
        setting.findViewById(R.id.cb_notification_ongoing).performClick();
        setting.findViewById(R.id.cb_daily_notification).performClick();

        assertEquals("true", stored("KEY_NOTIFICATION_ONGOING"));
        assertEquals("true", stored("KEY_DAILY_NOTIFICATION"));
        // Turning both on leaves alarms with request codes 0, 111, 112 and 113; requestCodes sorts
        // them, so the order they were set in does not matter.
        assertEquals("[0, 111, 112, 113]", requestCodes().toString());
        backToMain();
        View drawer = NavigationDrawerFragment.drawerView;
        // Back in MainActivity, the drawer's toggles must show what NotificationSetting stored.
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tg_notifi_ongoing)).isChecked());
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tg_alarm)).isChecked());

        setting = openNotificationSetting();
        CheckBox ongoing = setting.findViewById(R.id.cb_notification_ongoing);
        CheckBox daily = setting.findViewById(R.id.cb_daily_notification);
        // When opened again, NotificationSetting sets its check boxes from the stored values.
        assertTrue(ongoing.isChecked() && daily.isChecked());
        ongoing.performClick();
        daily.performClick();
        assertEquals("false", stored("KEY_NOTIFICATION_ONGOING"));
        assertEquals("false", stored("KEY_DAILY_NOTIFICATION"));
        // Turning both off cancels every one of those alarms.
        assertEquals("[]", requestCodes().toString());
    }

    private List<Integer> requestCodes() {
        List<Integer> codes = new ArrayList<>();
        // Each scheduled alarm carries a PendingIntent, whose request code is read through
        // Robolectric's shadow.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // sort(null) uses the natural Integer order, ascending.
        codes.sort(null);
        return codes;
    }
}
