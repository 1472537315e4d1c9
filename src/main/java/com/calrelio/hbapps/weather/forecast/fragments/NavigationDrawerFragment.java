/*
 * Shows the app's side drawer: menu rows are passed to a NavigationCallbacks host, and toggles
 * control units, time format, the lock screen and the daily and ongoing notifications. initViews
 * binds the views and sets each toggle from one of two sources: separate preference keys when
 * KEY_REMEMBER is "true", or else a stored Settings object. It then attaches listeners that write
 * preferences, schedule or cancel AlarmManager alarms, start or stop services and notify the unit
 * updaters. onResume, refreshViews and a broadcast receiver registered in onCreateView each
 * re-sync toggles from preferences. The receiver, the lock screen dialog's Keep button and
 * onActivityResult share suppressLockScreenToggle, so that their programmatic changes skip the
 * lock screen listener.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.EmailIntentHelper;
import com.google.gson.reflect.TypeToken;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.activities.NotificationSetting;
import com.calrelio.hbapps.weather.forecast.activities.SettingActivity;
import com.calrelio.hbapps.weather.forecast.helpers.AppActions;
import com.calrelio.hbapps.weather.forecast.helpers.LockScreenManager;
import com.calrelio.hbapps.weather.forecast.helpers.NotificationHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.helpers.navigation.NavigationAction;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.Settings;
import com.calrelio.hbapps.weather.forecast.service.AlarmService;
import com.calrelio.hbapps.weather.forecast.service.NotificationService;
import com.calrelio.hbapps.weather.forecast.service.ServiceLockScreen;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.DistanceUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TemperatureUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TimeFormatUpdater;
import com.calrelio.hbapps.weather.forecast.widgets.KWidgetProvider;
import com.calrelio.hbapps.weather.forecast.widgets.NewWidgetProviderTrans;
import com.calrelio.hbapps.weather.forecast.widgets.WidgetProvider;
import com.calrelio.hbapps.weather.forecast.widgets.WidgetProviderTrans;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;

/**
 * Acts as the click listener itself, so every menu row bound in initViews goes through the one
 * onClick switch on the view id.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Static, so the layout and view from the latest setUp call are shared by every instance of
	 * this fragment; both stay null until setUp runs.
	 */
	public static DrawerLayout drawerLayout;
	public static View drawerView;
	/**
	 * Host listener set through setCallbacks; while it is null, dispatchNavigation drops every
	 * action.
	 */
	private NavigationCallbacks callbacks;
	private View rootView;

	private LinearLayout unitSettingsLayout ;
	private LinearLayout notificationSettingsLayout ;

	/**
	 * Assigned in initViews; the receiver, onResume and onActivityResult dereference these, so
	 * they depend on onCreateView having run first.
	 */
	private ToggleButton lockScreenToggle;
	private ToggleButton dailyNotificationToggle;
	private ToggleButton ongoingNotificationToggle;

	/**
	 * One-shot flag: set it just before a programmatic setChecked on lockScreenToggle, and the
	 * listener consumes and clears it on the next call. It is cleared only when the listener runs,
	 * which needs the checked state to actually change, so it is set only for a change.
	 */
	private boolean suppressLockScreenToggle = false;
	/**
	 * Created in onCreate and queried in initViews and in the notification listeners to find out
	 * whether the app may post notifications.
	 */
	private NotificationHelper notificationHelper;

	/**
	 * Re-syncs the lock screen and daily toggles from preferences each time the unlock broadcast
	 * registered in onCreateView arrives.
	 */
	private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: stored true, toggle unchecked gives a flag of true, and setChecked(true)
			// then runs the listener, which clears the flag and returns with no dialog or
			// permission request; if both already match, the flag stays false and nothing fires.
			suppressLockScreenToggle = lockScreenToggle.isChecked() != PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
			lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
			// When this changes the state, the daily listener runs: it reschedules or cancels the
			// three alarms and rewrites the preference, or only shows a toast if notifications are
			// disabled.
			dailyNotificationToggle.setChecked(
					Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
		}
	};

	/**
	 * Implemented by the host to react to drawer rows; onClick passes null for rows that are not
	 * screens.
	 */
	public interface NavigationCallbacks {
		void onNavigationItemSelected(NavigationAction action);
	}

	/**
	 * The argument bundle is empty; the fragment reads no arguments.
	 */
	public static NavigationDrawerFragment newInstance() {
		Bundle args = new Bundle();
		NavigationDrawerFragment fragment = new NavigationDrawerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void setCallbacks(NavigationCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Looks up the drawer view by fragmentId in the host activity, so it must be called while the
	 * fragment is attached and getActivity is non-null.
	 */
	public void setUp(int fragmentId, DrawerLayout layout, Toolbar toolbar) {
		drawerView = getActivity().findViewById(fragmentId);
		drawerLayout = layout;
	}

	/**
	 * Restores the toggles from the stored settings, for example after SettingActivity. A new
	 * MainActivity calls it before re-pointing its static drawerFragment, so a detached one skips.
	 */
	public void refreshViews() {
		// rootView is null until onCreateView has run, and initViews needs both the views and
		// getActivity, so both checks are required.
		if (rootView != null && isAdded()) initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onCreateView, because initViews calls
		// notificationHelper.areNotificationsEnabled.
		notificationHelper = new NotificationHelper(getActivity());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		// The toggle fields are assigned here, before the receiver below is registered and can
		// deliver a broadcast that touches them.
		initViews();

		// Registration failures are swallowed; onDestroy wraps its unregister the same way, so a
		// receiver that was never registered does not throw there.
		try {
			getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.calrelio.hbapps.weather.forecast.unlock"));
		} catch (Exception ignored) {
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refresh toggle states from the stored preferences.
		dailyNotificationToggle.setChecked(
				Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
		// Any setChecked here that changes state runs the listener attached in initViews, so a
		// mismatch can schedule alarms or write preferences again.
		ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
		lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
	}

	/**
	 * Called from onCreateView and refreshViews. Toggle states are restored before any listener is
	 * attached, so on the first call the restore triggers no alarm, service start or preference
	 * write.
	 */
	public void initViews() {
		TextView tv_version = rootView.findViewById(R.id.tv_version);
		// If the package info or the string lookup fails, the version label keeps its layout text.
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			tv_version.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
		} catch (Exception ignored) {
		}
		final LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
		final LinearLayout llHome = rootView.findViewById(R.id.llHome);
		final LinearLayout llShare = rootView.findViewById(R.id.llShare);
		final LinearLayout llRate = rootView.findViewById(R.id.llRate);
		final LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
		final LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
		final LinearLayout llRemoveAds = rootView.findViewById(R.id.llRemoveAds);
		final LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);

		final ToggleButton tgTemperature = rootView.findViewById(R.id.tgTemperature);
		final ToggleButton tgDistance = rootView.findViewById(R.id.tgDistance);
		final ToggleButton tgTime12 = rootView.findViewById(R.id.tg_time_format_menu);

		//notification
        notificationSettingsLayout = rootView.findViewById(R.id.ll_notifi);
        notificationSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                // overridePendingTransition has to follow startActivity to replace the default
                // animation for that transition.
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        //unit settings
        unitSettingsLayout =rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Passes key_resetting_unit = true to SettingActivity.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
		lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
		dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
		ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);

		llLocation.setOnClickListener(this);
		llNavigation.setOnClickListener(this);
		llHome.setOnClickListener(this);
		llShare.setOnClickListener(this);

		LinearLayout llfeedback = rootView.findViewById(R.id.llfeedback);
		LinearLayout llReportProblem = rootView.findViewById(R.id.llReportProblem);
		llfeedback.setOnClickListener(this);
		llReportProblem.setOnClickListener(this);
		llRate.setOnClickListener(this);
		llMoreApp.setOnClickListener(this);
		llRemoveAds.setOnClickListener(this);
		llWeatherRadar.setOnClickListener(this);
		llWeatherRadar.setVisibility(View.GONE);

		// Deserialized through a Gson TypeToken; a null result falls back to a new Settings with
		// its default field values.
		Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
				new TypeToken<Settings>() {
				}.getType(), getActivity());
		if (settings == null) {
			settings = new Settings();
		}
		// Read once per initViews call and captured by the listeners. Boolean.parseBoolean is true
		// only for "true" in any case, so a missing key counts as false, and the unit toggles then
		// change only the view and save nothing.
		final boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
		// With notifications disabled, the daily toggle stops taking taps but code can still set
		// its state.
		if(notificationHelper.areNotificationsEnabled()){
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        }else{
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

		// When remembering, state comes from the individual keys the listeners below write;
		// otherwise it comes from the Settings object.
		if (isRemember) {
			tgTime12.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
			tgTemperature.setChecked(
					Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
			tgDistance.setChecked(
					Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
			dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
			ongoingNotificationToggle.setChecked(Boolean.parseBoolean(
					PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
			lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
		} else {
			tgTime12.setChecked(settings.isTimeFormat12);
			tgTemperature.setChecked(settings.isTemperatureF);
			tgDistance.setChecked(settings.isDistanceKm);
			dailyNotificationToggle.setChecked(settings.isDailyNotification);
			ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
			lockScreenToggle.setChecked(settings.isLockScreen);
		}


		tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isRemember) {
					if (isChecked)
						PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
					else
						PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

					// cancelNotificationAlarm also removes the posted notification, and
					// startNotificationAlarm starts the service at once, so the ongoing
					// notification is rebuilt right after the unit changes.
					if (ongoingNotificationToggle.isChecked()) {
						cancelNotificationAlarm();
						startNotificationAlarm();
					}
					// Called after the preference is saved, so anything that reads it in response
					// sees the new unit.
					TemperatureUnitUpdater.notifyChanged();
				}
			}
		});
		tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isRemember) {
					if (isChecked)
						PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
					else
						PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
					// The page shows wind in key_wind_speed_unit (0 km/h, 1 mph): the toggle sets it too.
					PreferenceHelper.saveIntSPR("key_wind_speed_unit", isChecked ? 0 : 1, getActivity());
					DistanceUnitUpdater.notifyChanged();
				}
			}
		});
		tgTime12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isRemember) {
					if (isChecked)
						PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
					else
						PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
					TimeFormatUpdater.notifyChanged();
					// refreshWidgets has each placed widget reload the data behind its flipper
					// after the new format is saved.
					refreshWidgets();

					// Here the alarm is only re-registered and the service started; the posted
					// notification is not cancelled first.
					if (ongoingNotificationToggle.isChecked()) startNotificationAlarm();
				}
			}
		});

		// Turning the lock screen on needs overlay permission. With permission, it saves and
		// starts at once; without it, the answer to the request arrives in onActivityResult while
		// the toggle stays checked.
		lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (suppressLockScreenToggle) {
					suppressLockScreenToggle = false;
					return;
				}
				if (!isChecked) {
					// The preference is left as it is here; the dialog's buttons either save false
					// or flip the toggle back on.
					confirmDisableLockScreen();
				} else {
					if (WeatherUtils.hasOverlayPermission(getActivity())) {
						PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
						enableLockScreen();
					} else {
						WeatherUtils.requestOverlayPermission(getActivity());
					}
				}
			}
		});

		// With notifications disabled, the toast is shown but the toggle keeps its new state and
		// nothing is scheduled or saved.
		dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if (notificationHelper.areNotificationsEnabled()) {
					if (checked) {
						// scheduleDailyAlarms clears all three request codes before setting them
						// again.
						scheduleDailyAlarms();
						PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
					} else {
						cancelDailyAlarms();
						PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
					}
				} else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
				}
			}
		});
		// Uses the same notification gate as the daily toggle; each change starts or cancels the
		// half-hour NotificationService alarm and saves KEY_NOTIFICATION_ONGOING as a boolean.
		ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if (notificationHelper.areNotificationsEnabled()) {
					if (checked) {
						startNotificationAlarm();
						PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
					} else {
						cancelNotificationAlarm();
						PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
					}
				} else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Asks every placed widget of the four provider classes to reload the collection behind
	 * adapter_view_flipper; a provider with no placed widgets yields an empty id array.
	 */
	private void refreshWidgets() {
		AppWidgetManager mgr = AppWidgetManager.getInstance(getActivity());
		mgr.notifyAppWidgetViewDataChanged(
				mgr.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class)),
				R.id.adapter_view_flipper);
		mgr.notifyAppWidgetViewDataChanged(
				mgr.getAppWidgetIds(new ComponentName(getActivity(), NewWidgetProviderTrans.class)),
				R.id.adapter_view_flipper);
		mgr.notifyAppWidgetViewDataChanged(
				mgr.getAppWidgetIds(new ComponentName(getActivity(), KWidgetProvider.class)),
				R.id.adapter_view_flipper);
		mgr.notifyAppWidgetViewDataChanged(
				mgr.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderTrans.class)),
				R.id.adapter_view_flipper);
	}

	/**
	 * Starts ServiceLockScreen on every call, but starts LockScreenManager only when it reports
	 * that it is not running, so repeat calls do not start it twice.
	 */
	private void enableLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
		Intent serviceIntent = new Intent(getActivity(), ServiceLockScreen.class);
		getActivity().startService(serviceIntent);
		if (!LockScreenManager.getInstance().isRunning(getActivity())) {
			LockScreenManager.getInstance().start(getActivity());
		}
	}

	/**
	 * Not cancelable, so the user must pick a button; dismissing it instead would leave the toggle
	 * off while KEY_LOCK_SCREEN is still true.
	 */
	private void confirmDisableLockScreen() {
		new MaterialDialog.Builder(getActivity())
				.cancelable(false)
				.content(R.string.txt_off_lock_screen)
				.positiveText(R.string.txt_turn_off)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Only the Turn off choice stops the service and saves false.
						getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
						PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
					}
				})
				.negativeText(R.string.txt_keep)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// The toggle already flipped to OFF before this listener ran; revert it
						// back to ON via the suppressLockScreenToggle flag so listener bails early.
						suppressLockScreenToggle = true;
						lockScreenToggle.setChecked(true);
					}
				})
				.build().show();
	}

	/**
	 * RTC_WAKEUP fires NotificationService now and every half hour, waking the device; request
	 * code 0 and the same service intent are what cancelNotificationAlarm must rebuild to match
	 * this alarm.
	 */
	private void startNotificationAlarm() {
		Intent intent = new Intent(getActivity(), NotificationService.class);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
				AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
		// Also starts the service directly, besides the alarm.
		getActivity().startService(new Intent(getActivity(), NotificationService.class));
	}

	/**
	 * Clears the repeating alarm and also removes the posted notification by
	 * NotificationService.NOTIFICATION_ID.
	 */
	private void cancelNotificationAlarm() {
		Intent intent = new Intent(getActivity(), NotificationService.class);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		NotificationManagerCompat.from(getActivity()).cancel(NotificationService.NOTIFICATION_ID);
	}

	/**
	 * Request codes 111, 112 and 113 keep three separate PendingIntents for the same AlarmService
	 * intent; cancelDailyAlarms has to use the same codes.
	 */
	private void scheduleDailyAlarms() {
		cancelDailyAlarms();
		scheduleAlarm(111, 6, 0, 0);    // 6:00 AM
		scheduleAlarm(112, 12, 0, 0);   // 12:00 PM
		scheduleAlarm(113, 18, 0, 0);   // 6:00 PM
	}

	private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
		Intent intent = new Intent(getActivity(), AlarmService.class);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Example: at 14:30, hour 6 gives 06:00 today, which has passed, so it moves to 06:00
		// tomorrow; hour 18 stays at 18:00 today. Milliseconds keep the current time's value.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		// An hour already past today first fires tomorrow, then every INTERVAL_DAY from there.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Every code passed to scheduleAlarm needs a matching cancel here; adding an alarm time means
	 * adding its code to both places.
	 */
	private void cancelDailyAlarms() {
		Intent intent = new Intent(getActivity(), AlarmService.class);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PendingIntent.getService(getActivity(), 111,
				intent, PendingIntent.FLAG_CANCEL_CURRENT));
		alarmManager.cancel(PendingIntent.getService(getActivity(), 112,
				intent, PendingIntent.FLAG_CANCEL_CURRENT));
		alarmManager.cancel(PendingIntent.getService(getActivity(), 113,
				intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	/**
	 * With no callbacks set, a tap on a navigation row does nothing, and the other rows still run
	 * their own action.
	 */
	private void dispatchNavigation(NavigationAction action) {
		if (callbacks != null)
			callbacks.onNavigationItemSelected(action);
	}

	// Result of the overlay permission request made when enabling the lock screen.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Reached after the lock screen listener asked for overlay permission while the toggle was
	    // already checked.
	    if (requestCode == WeatherUtils.REQUEST_OVERLAY_PERMISSION) {
	        if (!WeatherUtils.hasOverlayPermission(getActivity())) {
	            UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
	            // The flag is set before unchecking because the toggle is checked, so the change
	            // will run the listener, which would otherwise open the disable dialog.
	            suppressLockScreenToggle = true;
	            lockScreenToggle.setChecked(false);
	        }else {
	            // Follows the same steps as the listener's path for permission already granted.
	            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
	            enableLockScreen();
	        }
	    }
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(unlockReceiver);
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Rows other than the three navigation targets call dispatchNavigation(null) first, so the
		// host hears of every tap, and then run their own action here.
		switch (view.getId()) {
			case R.id.llLocation:
				dispatchNavigation(NavigationAction.MANAGER_LOCATION);
				break;
			case R.id.llHome:
				dispatchNavigation(NavigationAction.HOME);
				break;
			case R.id.llWeatherRadar:
				dispatchNavigation(NavigationAction.WEATHER_FORECAST);
				break;
			case R.id.llRemoveAds:
				dispatchNavigation(null);
				showRemoveAdsDialog();
				break;
			case R.id.llRate:
				dispatchNavigation(null);
				AppActions.rateApp(getActivity());
				break;
			case R.id.llMoreApp:
				dispatchNavigation(null);
				AppActions.openMoreApps(getActivity());
				break;
            case R.id.llfeedback:
                dispatchNavigation(null);
                // The subject joins the resource text, a fixed tag and the version_code string
                // resource; the report case below builds its subject the same way.
                String feedbackSubject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String feedbackBody = getString(R.string.feedback_hint_str);
                EmailIntentHelper.sendEmail(getContext(), WeatherConstants.FEEDBACK_EMAIL, feedbackSubject, feedbackBody);
                break;
            case R.id.llReportProblem:
                dispatchNavigation(null);
                String reportSubject = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String reportBody = getString(R.string.report_hint_str);
                EmailIntentHelper.sendEmail(getContext(), WeatherConstants.FEEDBACK_EMAIL, reportSubject, reportBody);
                break;
			case R.id.llShare:
				dispatchNavigation(null);
				AppActions.shareApp(getActivity());
				break;
		}
	}

	/**
	 * OK and No thanks both set GET_PRO_APP_VERSION_DISABLE to true, and OK also opens the pro
	 * version; Later sets nothing, so the stored flag keeps its previous value.
	 */
	public void showRemoveAdsDialog() {
		new MaterialDialog.Builder(getActivity())
				.content(R.string.lbl_get_pro_version_title)
				.negativeText(getString(R.string.lbl_later))
				.positiveText(getString(R.string.lbl_ok))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
						AppActions.openProVersion(getContext());
					}
				})
				.neutralText(getString(R.string.lbl_no_thanks))
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
					}
				})
				.build().show();
	}
}
