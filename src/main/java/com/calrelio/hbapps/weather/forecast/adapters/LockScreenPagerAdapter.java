/*
 * Builds the two pages of a lock screen hosted by a Service. The constructor stores the weather
 * data and callbacks, registers for swipe events and the per-minute time tick, and works out the
 * UTC offset used for sunrise, sunset and hourly times. The pager calls instantiateItem, which
 * inflates a layout and fills a fresh LockViews holder through bindHomeView or bindDetailsView.
 * Page 0 keeps its clock views in fields so the time-tick receiver can refresh them through
 * updateClock. Buttons report to the LockScreenControl, and the settings button opens a dialog
 * that switches the lock screen service and three daily notification alarms on and off.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter;
import com.calrelio.hbapps.weather.forecast.helpers.NotificationHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.weather.Currently;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.models.weather.DataHour;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.service.AlarmService;
import com.calrelio.hbapps.weather.forecast.service.ServiceLockScreen;
import com.calrelio.hbapps.weather.forecast.weather.ForecastViewListener;
import com.calrelio.hbapps.weather.forecast.weather.LockScreenControl;
import com.calrelio.hbapps.weather.forecast.weather.LockScreenEvents;
import com.calrelio.hbapps.weather.forecast.weather.ItemTouchItem;
import com.calrelio.hbapps.weather.forecast.weather.UnlockBar;
import com.calrelio.hbapps.weather.forecast.weather.events.cancel.SwipeCancelListener;
import com.calrelio.hbapps.weather.forecast.weather.events.end.SwipeEndListener;
import com.calrelio.hbapps.weather.forecast.weather.events.start.SwipeStartListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Pager for the lock screen with exactly two pages. Page 0 shows the clock, unlock bar and current
 * conditions, and page 1 shows details with hourly and daily lists. Call release() when the lock
 * screen goes away so the time-tick receiver and the swipe listeners are removed.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements SwipeStartListener, SwipeCancelListener, SwipeEndListener, ItemTouchItem {
    /**
     * The Service passed to the constructor; it registers the receiver, starts and stops services,
     * schedules alarms and creates the settings dialog.
     */
    private Context context;
    private WeatherEntity weather;
    /**
     * Clock views of page 0, copied from its LockViews in bindHomeView; they stay null until page
     * 0 is bound, and while either is null updateClock does nothing.
     */
    private TextView timeText;
    private TextView amPmText;
    private LockScreenControl listener;
    private LockActionListener actionListener;
    private ForecastViewListener unlockListener;
    private String cityName;
    /**
     * Offset from UTC in milliseconds, passed to the hourly adapters and used for sunrise and
     * sunset; 0 is only the starting value, because the constructor always sets it.
     */
    private int timeZoneOffset = 0;
    private NotificationHelper notificationHelper;
    /**
     * The pager hosting these pages; onItemTouch uses it to keep it from taking drags away from
     * the hourly lists.
     */
    private ViewPager pager;

    public LockScreenPagerAdapter(Service context,
                                  WeatherEntity weather,
                                  String cityName,
                                  LockScreenControl listener,
                                  LockActionListener actionListener,
                                  ForecastViewListener unlockListener,
                                  NotificationHelper notificationHelper,
                                  ViewPager pager)
    {
        this.context = context;
        this.weather = weather;
        this.listener = listener;
        this.actionListener = actionListener;
        this.unlockListener = unlockListener;
        this.cityName = cityName;
        // Swipe listeners are registered only here and removed in destroyItem or release(), so they
        // stay active only until the first page is destroyed or the lock screen goes away.
        LockScreenEvents.swipeStartListeners.register(this);
        LockScreenEvents.swipeCancelListeners.register(this);
        LockScreenEvents.swipeEndListeners.register(this);
        this.notificationHelper = notificationHelper;
        this.pager = pager;
        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // at runtime, as done here for each adapter instance.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        if (weather != null)
        {
            try
            {
                // The weather offset is in hours and may be fractional: "5.5" gives 5.5 ×
                // 3,600,000 = 19,800,000 ms and "-5" gives -18,000,000 ms. Text that is not a
                // number leaves the field at 0.
                timeZoneOffset = (int) (Float.parseFloat(weather.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (NumberFormatException ignored)
            {
            }
        }

        // The device's current UTC offset, including daylight saving, takes precedence
        int offset = TimeZone.getDefault().getRawOffset();
        // Raw offset plus the daylight saving amount when the current moment is in DST: a zone at
        // UTC+1 that is on summer time yields 3,600,000 + 3,600,000 = 7,200,000 ms.
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
        {
            offset += TimeZone.getDefault().getDSTSavings();
        }
        // After this check timeZoneOffset equals the device offset whatever the weather data held.
        if (timeZoneOffset != offset)
        {
            timeZoneOffset = offset;
        }
    }

    /**
     * Undoes the constructor's registrations. The swipe listeners may already be gone after
     * destroyItem. The unregister call is wrapped because Android throws IllegalArgumentException
     * for a receiver that is not registered, as on a second call, and that error is only logged.
     */
    public void release()
    {
        LockScreenEvents.swipeStartListeners.unregister(this);
        LockScreenEvents.swipeCancelListeners.unregister(this);
        LockScreenEvents.swipeEndListeners.unregister(this);
        try {
            context.unregisterReceiver(timeTickReceiver);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipeCancel() {

    }

    @Override
    public void onSwipeEnd() {

    }

    @Override
    public int getCount()
    {
        // Fixed at two, matching the two cases in instantiateItem: position 0 is the home page and
        // position 1 the details page.
        return 2;
    }

    @Override
    public void onItemTouch(View view, int parentPosition)
    {
        // Called by the hourly adapters when a row is touched; telling the pager not to intercept
        // lets a horizontal drag scroll the hourly list instead of switching pages.
        pager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Placeholder that is returned unchanged for any position other than 0 or 1 and is never
        // added to the container.
        View v = new View(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position)
        {
            case 0:
                // Position 0 inflates the banner layout and binds it as the home page with the
                // clock, unlock bar and current conditions.
                v = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert v != null;
                container.addView(v, 0);
                // Each page gets its own LockViews, so view references and the settings dialog are
                // never shared between pages or between re-created instances of one page.
                bindHomeView(v, new LockViews());
                break;
            case 1:
                // Position 1 inflates the layout that bindDetailsView fills with the full
                // conditions and the hourly and daily lists.
                v = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert v != null;
                // ViewGroup.addView throws IndexOutOfBoundsException when the index exceeds the
                // child count, so index 1 needs page 0 to be a child already.
                container.addView(v, 1);
                bindDetailsView(v, new LockViews());
                break;
        }

        // The page view itself is the key object, and isViewFromObject and destroyItem rely on
        // that.
        return v;
    }

    /**
     * Fills page 1 from the weather data; with no weather the layout stays as inflated. Unlike
     * bindHomeView this has no try, so missing data such as an empty daily list throws out of
     * instantiateItem.
     */
    private void bindDetailsView(View view, final LockViews views){

        if (weather != null)
        {
            // Both settings are stored as strings, and Boolean.parseBoolean gives true only for
            // "true" in any case, so a missing or other value means Celsius and 24-hour time.
            boolean isFahrenheit =
                    Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h =
                    Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.adTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            views.adBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);

            views.detailsTemperatureText = view.findViewById(R.id.tv_temperature_lock_details);
            views.detailsTemperatureUnitText = view.findViewById(R.id.tv_type_temperature_details);
            views.detailsMaxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailsMinTemperatureText= view.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDirectionText= view.findViewById(R.id.tv_wind_details);
            views.detailsWindSpeedText= view.findViewById(R.id.tv_wind_speed_details);
            views.detailsSummaryText = view.findViewById(R.id.tv_summary_details);
            views.precipTypeImage = view.findViewById(R.id.iv_precip_type_lock_details);
            views.dailyRecycler = view.findViewById(R.id.rv_day_lock_details);
            views.detailsHourlyRecycler = view.findViewById(R.id.rv_hour_lock_details);
            views.cityNameText = view.findViewById(R.id.tv_name_lock);
            views.humidityText = view.findViewById(R.id.tvHumidityLock);
            views.precipitationText = view.findViewById(R.id.tvPrecipitationLock);
            views.windChillText = view.findViewById(R.id.tvWindChillLock);
            views.sunriseText = view.findViewById(R.id.tvSunriseLock);
            views.dewPointText = view.findViewById(R.id.tvDewPointLock);
            views.cloudCoverText = view.findViewById(R.id.tvCloudCoverLock);
            views.pressureText = view.findViewById(R.id.tvPressureLock);
            views.sunsetText = view.findViewById(R.id.tvSunsetLock);
            views.detailsWeatherImage = view.findViewById(R.id.iv_weather_details_lock);
            views.shareImage = view.findViewById(R.id.iv_share_details_lock);
            views.rateImage = view.findViewById(R.id.iv_rate_details_lock);

            final Currently currently = weather.getCurrently();
            final DataDay today;
            final ArrayList<DataDay> dataDay = weather.getDaily().getData();
            final ArrayList<DataHour> dataHours = weather.getHourly().getData();
            // The first daily entry is treated as today; get(0) throws IndexOutOfBoundsException
            // when the daily list is empty.
            today = weather.getDaily().getData().get(0);
            final String timezone = weather.getTimezone();

            views.cityNameText.setText(cityName);
            // Selection is what starts marquee scrolling on a TextView whose ellipsize is set to
            // marquee, so a long city name can scroll.
            views.cityNameText.setSelected(true);

            // Share and rate both report with true, so the clicked view passed along is the only
            // thing telling them apart.
            views.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(v, true);
                }
            });
            views.rateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(v, true);
                }
            });
            // Cloud cover and humidity are fractions: 0.37 becomes Math.round(37.0) = 37, shown as
            // "37 %".
            views.cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + " %");
            views.precipTypeImage.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            views.detailsWeatherImage.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            views.humidityText.setText(Math.round(currently.getHumidity() * 100.0) + " %");

            // Unit codes: 0 mmHg, 1 hPa (the default), 2 atm, anything else mbar. The hPa branch
            // only rounds the raw value, so 1013.4 shows as 1013 followed by the hPa string.
            int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);

            if (pressureUnit == 0){
                views.pressureText.setText(WeatherUtils.toMmHg(currently.getPressure())+" "+context.getString(R.string.mmhg_str));
            }else if (pressureUnit == 1){
                views.pressureText.setText(Math.round(currently.getPressure())+" "+context.getString(R.string.hpa_str));
            }else if (pressureUnit == 2){
                views.pressureText.setText(WeatherUtils.toAtm(currently.getPressure())+" "+context.getString(R.string.atm_str));
            }else{
                views.pressureText.setText(WeatherUtils.toMbar(currently.getPressure())+" "+context.getString(R.string.mbar_str));
            }

            // Raw temperatures are shown unchanged when isFahrenheit is set and passed through
            // toCelsius otherwise; every temperature on both pages follows this pattern.
            views.dewPointText.setText("" + Math.round(isFahrenheit ? currently.getDewPoint() : WeatherUtils.toCelsius(currently.getDewPoint())));
            views.detailsSummaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            views.windDirectionText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));

            // Times are Unix seconds; multiplying by 1000L gives long milliseconds for the
            // formatter, which applies timeZoneOffset. 24-hour mode uses "HH:mm", and 12-hour mode
            // uses "hh:mm a" with an AM/PM marker.
            if (!is12h) {
                views.sunriseText.setText(DateTimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime()
                        * 1000L, timeZoneOffset, "HH:mm"));
                views.sunsetText.setText(DateTimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime()
                        * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                views.sunriseText.setText(DateTimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime()
                        * 1000L, timeZoneOffset, "hh:mm a"));
                views.sunsetText.setText(DateTimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime()
                        * 1000L, timeZoneOffset, "hh:mm a"));
            }

            // Wind codes: 0 (the default) converts with toKmh, 1 shows the raw speed with no
            // conversion, and anything else converts to metres per second.
            int windUnit  = (PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0));

            if (windUnit == 0) {
                views.detailsWindSpeedText.setText(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))
                        + " " + context.getString(R.string.distance_km));
            } else if (windUnit == 1) {
                views.detailsWindSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            } else {
                views.detailsWindSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " "
                        + context.getString(R.string.distance_mpers));
            }

            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            // Code 0 converts to millimetres and formats with up to six decimals and no trailing
            // zeros, so 0.25 shows as "0.25" and 2.0 as "2"; any other code shows the raw
            // intensity.
            if (precipitationUnit == 0){
                DecimalFormat decimalFormat = new DecimalFormat("#.######");
                views.precipitationText.setText(decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity()))
                        + " " + context.getString(R.string.mm_str));

            }else{
                // %.4f always prints four decimals, so 0.01 gives "0.0100", using the default
                // locale's decimal separator and with no space before the unit.
                views.precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + context.getString(R.string.inch_str));
            }

            if (isFahrenheit) {
                views.windChillText.setText("" + Math.round(currently.getApparentTemperature()));
                views.detailsTemperatureUnitText.setText("f");
                views.detailsTemperatureText.setText("" + Math.round(currently.getTemperature()));
                views.detailsMinTemperatureText.setText("" + Math.round(today.getTemperatureMin()));
                views.detailsMaxTemperatureText.setText("" + Math.round(today.getTemperatureMax()));

            } else {
                views.windChillText.setText("" + Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())));
                views.detailsTemperatureUnitText.setText("c");
                // In Celsius a rounded value from 1 to 9 gets a leading zero, so 7 shows as "07";
                // 0, negatives and values of 10 or more are unchanged. Fahrenheit values never get
                // the zero.
                if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 && Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                    views.detailsTemperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                } else {
                    views.detailsTemperatureText.setText("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                }
                views.detailsMinTemperatureText.setText("" + Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())));
                views.detailsMaxTemperatureText.setText("" + Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())));
            }

            // Passing this as the listener routes hourly-row touches to onItemTouch.
            HourlyForecastAdapter hourlyAdapter = new HourlyForecastAdapter(context, dataHours, timeZoneOffset,
                    isFahrenheit, is12h, null, this);
            // Horizontal list of hourly rows; its adapter receives the millisecond offset and the
            // time format.
            LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            views.detailsHourlyRecycler.setLayoutManager(hourlyLayoutManager);
            views.detailsHourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            views.detailsHourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // The daily adapter gets the timezone string rather than timeZoneOffset, and null for
            // its last two arguments; unlike the hourly adapters it is not given this adapter.
            DayForecastAdapter dailyAdapter = new DayForecastAdapter(context, dataDay,
                    timezone, isFahrenheit, null,null);
            LinearLayoutManager dailyLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            views.dailyRecycler.setLayoutManager(dailyLayoutManager);
            views.dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            views.dailyRecycler.setNestedScrollingEnabled(true);
            // On API 23 and above the daily list gets a minimum height of 600, and
            // setMinimumHeight takes pixels, not dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                views.dailyRecycler.setMinimumHeight(600);
            }
            views.dailyRecycler.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills page 0. Controls and their listeners are wired even with no weather, while texts, icon
     * and hourly list need weather. Any exception ends binding where it occurs and is dropped,
     * leaving the page partly filled.
     */
    private void bindHomeView(final View view, final LockViews views)
    {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.adLeftLayout = view.findViewById(R.id.ll_native_lock_left);

            views.summaryText = view.findViewById(R.id.tv_summary_lock);
            views.temperatureUnitText = view.findViewById(R.id.tv_type_temperate_lock);
            views.timeText = view.findViewById(R.id.tv_time_hour_lock);
            views.amPmText = view.findViewById(R.id.tv_type_time_lock_home);
            views.dateText = view.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            views.maxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock);
            views.minTemperatureText = view.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            views.weatherImage = view.findViewById(R.id.iv_thumbnail_weather);
            views.hourlyRecycler = view.findViewById(R.id.rv_hour_weather);
            views.settingsImage = view.findViewById(R.id.iv_setting_lock);
            views.cameraImage = view.findViewById(R.id.iv_camera_lock);
            views.addressText = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);

            // Stored for updateClock; if page 0 is instantiated again, these fields switch to the
            // new views.
            timeText = views.timeText;
            amPmText = views.amPmText;
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener()
            {
                @Override
                public void onUnlock()
                {
                    // A completed unlock dismisses the lock screen through unlockListener; with no
                    // listener it does nothing.
                    if (unlockListener != null)
                    {
                        unlockListener.dismissLockScreen();
                    }
                }
            });
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each touch on the bar asks unlockListener to disallow interception.
                    // Returning false leaves the event unconsumed, so the bar's own touch handling
                    // still receives it.
                    unlockListener.requestDisallowIntercept();
                    return false;
                }
            });
            views.settingsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported before the dialog opens, and the dialog belongs to
                    // this page's LockViews.
                    listener.onButtonClicked(v, true);
                    showMenuDialog(views, v);
                }
            });
            views.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(v, true);
                }
            });


            if (weather != null)
            {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);

                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(cityName);
                views.dateText.setText(DateTimeFormatter.formatCurrentDay(context));
                views.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                views.weatherImage.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
                // Shows the time at once instead of waiting for the next minute tick; this works
                // because timeText and amPmText were set above.
                updateClock();

                int windUnit  = (PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0));

                if (windUnit == 0) {
                    // Same unit codes as the details page, but km/h is appended without a space
                    // and the miles case uses a fixed " mi/h" text instead of a string resource.
                    views.windSpeedText.setText(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))
                            + context.getString(R.string.distance_km));
                } else if (windUnit == 1) {
                    views.windSpeedText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                } else {
                    views.windSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " "
                            + context.getString(R.string.distance_mpers));
                }


                if (isFahrenheit) {
                    views.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    views.minTemperatureText.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    views.maxTemperatureText.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    views.temperatureUnitText.setText("f");

                }else{
                    views.temperatureUnitText.setText("c");
                    if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10
                            && Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                        views.temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                    } else {
                        views.temperatureText.setText("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                    }

                    views.minTemperatureText.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())));
                    views.maxTemperatureText.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())));
                }



                // The home page gets its own hourly adapter over the same list, which also routes
                // row touches to onItemTouch.
                ArrayList<DataHour> dataHours = weather.getHourly().getData();

                HourlyForecastAdapter adapter = new HourlyForecastAdapter(context, dataHours,
                        timeZoneOffset, isFahrenheit, is12h, null, this);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                views.hourlyRecycler.setLayoutManager(manager);
                views.hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
                views.hourlyRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }catch (Exception e){

        }
    }

    private void showMenuDialog(final LockViews views, final View view)
    {
        // The dialog is built once per LockViews and reused on later clicks; only the toggle
        // states and listeners are refreshed on each show.
        if (views.menuDialog == null){
            views.menuDialog = new Dialog(context);

            // A transparent window background leaves the look to the dialog layout.
            views.menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_rename, null);

            // requestFeature must run before setContentView, otherwise the window throws an
            // AndroidRuntimeException.
            views.menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // TYPE_SYSTEM_ALERT makes the dialog a system overlay window, which a Service context
            // needs because it has no activity window; this type needs the overlay permission and
            // is deprecated from API 26.
            views.menuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.menuDialog.setContentView(dialogView);
            views.menuDialog.setCancelable(true);

            WeatherUtils.resizeDialog(context, dialogView, 90, -1);
        }

        // Looked up on each show from the inflated dialog layout.
        ToggleButton lockScreen = views.menuDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notification = views.menuDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = views.menuDialog.findViewById(R.id.tvDoneLock);

        // Daily notification state is stored as a string and lock screen state as a boolean; the
        // toggle listeners below write them back in the same forms.
        final boolean dailyNotificationOn =
                Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));

        final boolean lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);

        // On the first show no change listener is attached yet, so setting the toggles here starts
        // no service and changes no alarms.
        notification.setChecked(dailyNotificationOn);
        lockScreen.setChecked(lockScreenOn);

        // While notifications are disabled the notification toggle cannot be clicked.
        if (notificationHelper.areNotificationsEnabled())
        {
            notification.setClickable(true);
        } else
        {
            notification.setClickable(false);
        }

        lockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service is started or stopped before the preference is saved.
                if (isChecked) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Alarms change and the preference is saved only while notifications are enabled;
                // otherwise a toast asks to enable them and nothing is stored.
                if (notificationHelper.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reports with false, unlike the other buttons, then closes the dialog and
                // broadcasts the unlock action to any receiver registered for it.
                listener.onButtonClicked(v, false);
                views.menuDialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        views.menuDialog.show();
    }

    private void startLockService() {
        Intent startServiceLock = new Intent(context, ServiceLockScreen.class);
        context.startService(startServiceLock);
    }

    private void stopLockService() {
        Intent stopService = new Intent(context, ServiceLockScreen.class);
        context.stopService(stopService);
    }

    private void sendUnlockBroadcast()
    {
        Intent intent = new Intent("com.calrelio.hbapps.weather.forecast.unlock");
        context.sendBroadcast(intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, final Object object)
    {
        ((ViewPager) container).removeView((View) object);
        // Destroying either page removes the swipe listeners for the whole adapter; the time-tick
        // receiver stays registered until release.
        LockScreenEvents.swipeStartListeners.unregister(this);
        LockScreenEvents.swipeCancelListeners.unregister(this);
        LockScreenEvents.swipeEndListeners.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity check, since instantiateItem returns the page view itself as its key.
        return view == (View) object;
    }

    // Daily notifications at 06:00, 12:00 and 18:00
    private void scheduleDailyAlarms() {
        // Request codes 111, 112 and 113 keep the three PendingIntents apart because they share
        // one intent, and cancelDailyAlarms relies on the same codes.
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    private void scheduleAlarm(int requestCode, int hour, int minute, int second)
    {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this code and intent before
        // creating a new one, so an earlier one for this code no longer fires.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The target is today at the given hour, with milliseconds left as they are. A time
        // already past moves to tomorrow, so at 14:00 the 06:00 and 12:00 alarms first go off the
        // next day and then repeat daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device, repeating every INTERVAL_DAY; from
        // API 19 repeating alarms are inexact, so delivery may shift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelDailyAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each cancel builds a PendingIntent with the same intent and request code as
        // scheduleAlarm, which is how AlarmManager finds the alarm to remove.
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public void updateClock()
    {
        // Skipped until bindHomeView has set the clock views.
        if (timeText != null && amPmText != null) {
            try {
                // Formats the current system time without timeZoneOffset; 24-hour mode clears the
                // AM/PM view, and 12-hour mode fills it with the "a" pattern. The preference is
                // read on each call, so a change shows on the next tick.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)))
                {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmText.setText("");
                } else
                {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    amPmText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                }
            }catch (Exception e){
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Runs updateClock on each minute tick for as long as it is registered.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateClock();
        }
    };

    /**
     * Per-page holder: bindHomeView fills only the page 0 fields and bindDetailsView only the page
     * 1 fields, so in any instance the other page's fields stay null.
     */
    private class LockViews
    {
        TextView cityNameText;
        TextView timeText;
        TextView amPmText;
        TextView dateText;
        TextView temperatureUnitText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView windSpeedText;
        TextView addressText;
        TextView summaryText;
        ImageView weatherImage;
        UnlockBar unlockBar;
        ImageView settingsImage;
        ImageView cameraImage;
        RecyclerView hourlyRecycler;
        LinearLayout adLeftLayout;
        TextView detailsTemperatureText;
        TextView detailsTemperatureUnitText;
        TextView detailsMaxTemperatureText;
        TextView detailsMinTemperatureText;
        TextView windDirectionText;
        TextView detailsWindSpeedText;
        TextView detailsSummaryText;
        ImageView precipTypeImage;
        RecyclerView dailyRecycler;
        RecyclerView detailsHourlyRecycler;
        LinearLayout adTopLayout;
        LinearLayout adBottomLayout;
        ImageView shareImage;
        ImageView rateImage;
        ImageView detailsWeatherImage;

        TextView humidityText;
        TextView precipitationText;
        TextView windChillText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;

        /**
         * Created lazily by showMenuDialog and reused for as long as this holder lives.
         */
        private Dialog menuDialog;
    }

    public interface LockActionListener
    {

    }
}
