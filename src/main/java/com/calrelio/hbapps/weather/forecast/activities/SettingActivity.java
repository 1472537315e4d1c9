/*
 * Each spinner starts at its stored value. Save writes every value and also reports whether each
 * one differed from what was stored. Those results choose which unit updaters are told, and
 * whether the ongoing notification is posted again. The three toggles are also copied into the
 * KEY_SETTINGS object.
 */
package com.calrelio.hbapps.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.Settings;
import com.calrelio.hbapps.weather.forecast.service.NotificationService;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.DistanceUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TemperatureUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TimeFormatUpdater;

/**
 * Unit settings: temperature, distance and time format under the drawer's string keys, pressure,
 * wind and precipitation as the int keys the pages read, and KEY_REMEMBER. Save stores them,
 * notifies the unit updaters of what changed and returns.
 */
public class SettingActivity extends AppCompatActivity {
    private Spinner temperatureSpinner, distanceSpinner, timeFormatSpinner, pressureSpinner, windSpinner, precipitationSpinner;
    private CheckBox rememberCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Two-entry spinners: position 1 is the stored "true".
        temperatureSpinner = spinner(R.id.sp_temperature, isOn("KEY_FAHRENHEIT_TEMPERATURE") ? 1 : 0);
        distanceSpinner = spinner(R.id.sp_distance, isOn("KEY_KM_DISTANCE") ? 1 : 0);
        timeFormatSpinner = spinner(R.id.sp_time_format, isOn("KEY_FORMAT_TIME_12H") ? 1 : 0);
        // The defaults here, 1 for pressure and 0 for wind and precipitation, must match those
        // passed to saveUnit. Otherwise an untouched spinner would count as a change.
        pressureSpinner = spinner(R.id.sp_pressure, PreferenceHelper.getIntSPR("key_pressure_unit", this, 1));
        windSpinner = spinner(R.id.sp_wind_speed, PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0));
        precipitationSpinner = spinner(R.id.sp_precipitation, PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0));
        rememberCheck = findViewById(R.id.cb_remember);
        rememberCheck.setChecked(isOn("KEY_REMEMBER"));
        findViewById(R.id.btn_save_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before finishing means the updaters have been notified by the time the
                // previous screen resumes.
                save();
                finish();
            }
        });
    }

    /**
     * The position is assumed to lie inside the spinner's entries. A stored int outside that range
     * goes straight to setSelection.
     */
    private Spinner spinner(int id, int position) {
        Spinner spinner = findViewById(id);
        spinner.setSelection(position);
        return spinner;
    }

    /**
     * A missing key reads as false, because parseBoolean(null) is false.
     */
    private boolean isOn(String key) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey(key, this));
    }

    private void save() {
        // Each saveFlag call compares against the stored value before overwriting it, so the
        // returned flags reflect the state before Save.
        boolean temperatureChanged = saveFlag("KEY_FAHRENHEIT_TEMPERATURE", temperatureSpinner);
        boolean distanceChanged = saveFlag("KEY_KM_DISTANCE", distanceSpinner);
        boolean timeChanged = saveFlag("KEY_FORMAT_TIME_12H", timeFormatSpinner);
        // The non-short-circuit | makes all three saves run. With ||, a pressure change would skip
        // writing the wind and precipitation choices.
        boolean otherChanged = saveUnit("key_pressure_unit", pressureSpinner, 1)
                | saveUnit("key_wind_speed_unit", windSpinner, 0)
                | saveUnit("key_precipitation_unit", precipitationSpinner, 0);
        // The remember flag is written as "true" or "false", like the unit flags.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", String.valueOf(rememberCheck.isChecked()), this);
        // The drawer restores its unit toggles from KEY_SETTINGS while KEY_REMEMBER is off.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new TypeToken<Settings>() {
                }.getType(), this);
        // When KEY_SETTINGS was never stored, or no longer parses, a new Settings object is filled
        // instead.
        if (settings == null) {
            settings = new Settings();
        }
        // These read back the values saveFlag just wrote, so KEY_SETTINGS always matches the three
        // string keys after Save.
        settings.isTemperatureF = isOn("KEY_FAHRENHEIT_TEMPERATURE");
        settings.isDistanceKm = isOn("KEY_KM_DISTANCE");
        settings.isTimeFormat12 = isOn("KEY_FORMAT_TIME_12H");
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);

        if (temperatureChanged) {
            TemperatureUnitUpdater.notifyChanged();
            // The ongoing notification shows the temperature: post it again in the new unit.
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
                startService(new Intent(this, NotificationService.class));
            }
        }
        // Pressure, wind and precipitation changes share the distance updater, since there is none
        // of their own.
        if (distanceChanged || otherChanged) {
            DistanceUnitUpdater.notifyChanged();
        }
        if (timeChanged) {
            TimeFormatUpdater.notifyChanged();
        }
    }

    /** Stores "true"/"false" as the drawer does; returns whether the value changed. */
    private boolean saveFlag(String key, Spinner spinner) {
        // Any position other than 1 is stored as "false".
        boolean value = spinner.getSelectedItemPosition() == 1;
        boolean changed = value != isOn(key);
        PreferenceHelper.saveStringSPR(key, String.valueOf(value), this);
        return changed;
    }

    private boolean saveUnit(String key, Spinner spinner, int defaultValue) {
        int value = spinner.getSelectedItemPosition();
        // Example: pressure was never stored and reads the default 1. Leaving its spinner at 1
        // returns false, while choosing 0 returns true and stores "0".
        boolean changed = value != PreferenceHelper.getIntSPR(key, this, defaultValue);
        PreferenceHelper.saveIntSPR(key, value, this);
        return changed;
    }
}
