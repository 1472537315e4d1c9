/*
 * Each checkbox writes its preference and then starts or stops its own alarm. The ongoing one uses
 * NotificationService, and the daily one uses AlarmService. Both checkboxes share one listener,
 * which tells them apart by identity.
 */
package com.calrelio.hbapps.weather.forecast.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.NotificationHelper;
import com.calrelio.hbapps.weather.forecast.service.AlarmService;
import com.calrelio.hbapps.weather.forecast.service.NotificationService;

/**
 * Turns the ongoing and the daily notifications on and off, under the keys and with the alarms
 * of the drawer's toggles; while system notifications are off only a toast shows.
 */
public class NotificationSetting extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private NotificationHelper notificationHelper;
    private CheckBox ongoingCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        notificationHelper = new NotificationHelper(this);
        ongoingCheck = findViewById(R.id.cb_notification_ongoing);
        CheckBox dailyCheck = findViewById(R.id.cb_daily_notification);
        ongoingCheck.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this));
        // The daily flag is stored as the string "true" or "false". When it is missing,
        // parseBoolean(null) gives false, so the box starts unchecked.
        dailyCheck.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this)));
        // Attached after the stored states are shown, so restoring them changes nothing.
        ongoingCheck.setOnCheckedChangeListener(this);
        dailyCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // When system notifications are disabled, nothing is stored and no alarm changes. The
        // checkbox still shows the state the user just set.
        if (!notificationHelper.areNotificationsEnabled()) {
            Toast.makeText(this, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        } else if (button == ongoingCheck) {
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", checked, this);
            if (checked) {
                NotificationService.startAlarm(this);
            } else {
                NotificationService.cancelAlarm(this);
            }
        } else {
            // This is stored through saveStringSPR as "true" or "false", the same text that
            // getStringKey and parseBoolean read back in onCreate.
            PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", String.valueOf(checked), this);
            if (checked) {
                AlarmService.schedule(this);
            } else {
                AlarmService.cancel(this);
            }
        }
    }
}
