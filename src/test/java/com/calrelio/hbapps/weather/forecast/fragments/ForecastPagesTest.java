/*
 * Starts the main activity against the forecast service and checks what the pager's address pages
 * and ad page show. The tests cover page order, current values in each unit setting, the cache age
 * rules for reloading, the error path, the daily chart scale, a lone ad page, and days without sun
 * times. Several tests first put a known forecast into the cache with cacheFixedForecast, so the
 * expected text is fixed. Others use waitForPage to wait for a real request and then compare
 * against what it cached. The view and text helpers always read from the page at the pager's
 * current item.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.AppTestBase;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.network.ServiceConfig;
import com.utility.UtilsLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** The forecast pages of the main screen, filled from the stub forecast service. */
public class ForecastPagesTest extends AppTestBase {
    /**
     * London's coordinates, which are also the key that cacheFixedForecast writes the fixed
     * forecast under.
     */
    private static final double LAT = 51.5074, LNG = -0.1278;

    @Test
    public void pagesShowTheirOwnAddressesForecastInTheChosenUnit() {
        // Set before start so the very first bind already uses Fahrenheit.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        saveAddresses(address("London, UK", LAT, LNG), address("Tokyo, Japan", 35.6762, 139.6503));
        MainActivity activity = startMain();
        ViewPager pager = activity.getPager();
        // two address pages and the ad page, padded at both ends so the pager loops
        assertEquals(5, pager.getAdapter().getCount());
        // Position 1 is the first real page, London, and position 2 is Tokyo.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Tokyo, Japan", pageAddress(pager, 2).getFormatted_address());
        assertTrue(pageAddress(pager, 3).isAdView());
        // online with current location off: no "network not found" dialog
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog);
        }

        // Passing 0 as the previous time accepts the first entry cached for London.
        WeatherEntity london = waitForPage(activity, LAT, LNG, 0);
        assertEquals(LAT, Double.parseDouble(london.getLatitude()), 1e-9);
        // With Fahrenheit chosen, the service's value is only rounded and not converted.
        assertEquals(Math.round(london.getCurrently().getTemperature()) + "", text(pager, R.id.tvTemperature));
        assertEquals("°F", text(pager, R.id.current_temp_unit_symbol));
        // The home strip shows 25 hours, however many hourly entries the forecast has.
        assertEquals(25, ((RecyclerView) view(pager, R.id.rvHour)).getAdapter().getItemCount());
        assertEquals("London, UK", title(activity));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(WeatherUtils.getBackgroundResource(london.getCurrently().getIcon()), homeImageId(activity));

        pager.setCurrentItem(2);
        WeatherEntity tokyo = waitForPage(activity, 35.6762, 139.6503, 0);
        assertEquals(139.6503, Double.parseDouble(tokyo.getLongitude()), 1e-9);
        assertEquals(Math.round(tokyo.getCurrently().getTemperature()) + "", text(pager, R.id.tvTemperature));
        assertEquals("Tokyo, Japan", title(activity));

        // Position 3 is the ad page: its weather layout is hidden and its ad layout is shown.
        pager.setCurrentItem(3);
        settle(500);
        assertEquals("Advertisement", title(activity));
        assertEquals(View.GONE, view(pager, R.id.ll_home_weather).getVisibility());
        assertEquals(View.VISIBLE, view(pager, R.id.ll_adsview).getVisibility());
    }

    @Test
    public void cacheIsReusedUnder15MinutesAndReloadedPast30() throws Exception {
        saveAddresses(address("London, UK", LAT, LNG));
        // A 10-minute-old fixed forecast is under the 15-minute limit, so neither start nor
        // refresh should send a request.
        cacheFixedForecast(10);
        ActivityController<MainActivity> controller = start();
        ViewPager pager = controller.get().getPager();
        // 96 °F = 36 °C: the cached (equatorial) forecast, not London's
        assertEquals("36", text(pager, R.id.tvTemperature));
        assertFalse("no request under 15 min", progressShowing());
        WeatherHomeFragment page = page(pager, 1);
        page.onRefresh();
        assertFalse("pull-to-refresh under 15 min keeps the cache", progressShowing());

        // At 20 minutes the cache is between the two limits; the returned time lets waitForPage
        // spot the entry that replaces it.
        long aged = cacheFixedForecast(20);
        // Pausing and resuming makes the page bind again from the cache.
        controller.pause().resume();
        assertEquals("36", text(pager, R.id.tvTemperature));
        assertFalse("shown without reload between 15 and 30 min", progressShowing());
        page.onRefresh();
        assertTrue("pull-to-refresh past 15 min reloads", progressShowing());
        WeatherEntity fresh = waitForPage(controller.get(), LAT, LNG, aged);
        assertEquals(LAT, Double.parseDouble(fresh.getLatitude()), 1e-9);

        // At 40 minutes, resume shows the stale cache first and also starts a request.
        aged = cacheFixedForecast(40);
        controller.pause().resume();
        assertEquals("36", text(pager, R.id.tvTemperature));
        assertTrue("past 30 min the cache shows and reloads", progressShowing());
        fresh = waitForPage(controller.get(), LAT, LNG, aged);
        // The reloaded London forecast replaces the fixed value, converted to Celsius because no
        // unit was chosen.
        assertEquals(Math.round(WeatherUtils.toCelsius(fresh.getCurrently().getTemperature())) + "",
                text(pager, R.id.tvTemperature));
    }

    @Test
    public void unitsFollowTheSettings() throws Exception {
        saveAddresses(address("London, UK", LAT, LNG));
        // A 1-minute-old cache keeps every bind in this test on the fixed values, with no request.
        cacheFixedForecast(1);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, app);
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, app);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 1, app);
        ActivityController<MainActivity> controller = start();
        ViewPager pager = controller.get().getPager();
        // raw values: 95.98 °F, wind 9.45 mph, pressure 1010.6 hPa, precipitation 0.085 in
        assertUnits(pager, "96", "°F", "9 mph", "758 mmHg", "0.0850 in");
        assertTrue(text(pager, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", app);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 0, app);
        PreferenceHelper.saveIntSPR("key_pressure_unit", 2, app);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 0, app);
        // Every changed setting takes effect on resume, without restarting the activity.
        controller.pause().resume();
        assertUnits(pager, "36", "°C", "15 km/h", "1.0 atm", "2.159 mm");
        assertTrue(text(pager, R.id.tvSunrise).matches("\\d\\d:\\d\\d"));

        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 2, app);
        PreferenceHelper.saveIntSPR("key_pressure_unit", 3, app);
        controller.pause().resume();
        assertUnits(pager, "36", "°C", "4 m/s", "1011 mbar", "2.159 mm");
        PreferenceHelper.saveIntSPR("key_pressure_unit", 1, app);
        controller.pause().resume();
        assertEquals("1011 hPa", text(pager, R.id.tvPressure));
    }

    @Test
    public void serviceErrorDismissesProgressAndShowsDefaultBackground() {
        // Changing the path makes the service reply with an error, while the host stays the same.
        ServiceConfig.FORECAST_BASE = ServiceConfig.FORECAST_BASE.replace("/forecast/", "/missing/");
        saveAddresses(address("London, UK", LAT, LNG));
        MainActivity activity = startMain();
        // The toast is the sign that the request has failed and the error path has run.
        waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        assertFalse(progressShowing());
        assertEquals(R.drawable.bg1, homeImageId(activity));
        assertEquals("ClientError", ShadowToast.getTextOfLatestToast());
        // On error the temperature is left empty, but the title still names the address.
        assertEquals("", text(activity.getPager(), R.id.tvTemperature));
        assertEquals("London, UK", title(activity));
    }

    @Test
    public void dailyBarsScaleTheirRangeToTheFullHeight() throws Exception {
        saveAddresses(address("London, UK", LAT, LNG));
        cacheFixedForecast(1);
        ViewPager pager = start().get().getPager();
        RecyclerView chart = (RecyclerView) view(pager, R.id.rvChartDaily);
        // Starts at 0, so the test fails unless some bar gets a positive height.
        int tallest = 0;
        for (int i = 0; i < chart.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder, because the laid-out children may be fewer
            // than the items.
            RecyclerView.ViewHolder bar = chart.getAdapter().createViewHolder(chart, 0);
            chart.getAdapter().bindViewHolder(bar, i);
            tallest = Math.max(tallest, bar.itemView.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height);
        }
        // The chart scales bars against the week's widest range, so the day with the largest range
        // must reach exactly the full 165 dp.
        assertEquals("the widest range fills the 165 dp", UtilsLib.convertDPtoPixel(app, 165), tallest);
    }

    @Test
    public void aLoneAdPageIsShownOnResume() {
        // nothing saved and current location off: the ad is the only page
        ActivityController<MainActivity> controller = start();
        ViewPager pager = controller.get().getPager();
        // A single page gets no padding pages, so the count is 1 and not 3.
        assertEquals(1, pager.getAdapter().getCount());
        controller.pause().resume();
        assertEquals("Advertisement", title(controller.get()));
        assertEquals(View.VISIBLE, view(pager, R.id.ll_adsview).getVisibility());
    }

    @Test
    public void aDayWithoutSunTimesShows() throws Exception {
        // In polar night the service gives no sunrise or sunset.
        String url = ServiceConfig.FORECAST_BASE + "78.22,15.65";
        // The regex removes each sunriseTime/sunsetTime pair only where the two appear next to
        // each other in that order.
        String json = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()
                .replaceAll(",\"sunriseTime\":\\d+,\"sunsetTime\":\\d+", "");
        WeatherEntity polar = WeatherUtils.parseWeatherData(json);
        // Marking the entry as just updated keeps the page from reloading and bringing the sun
        // times back.
        polar.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(app, 78.22, 15.65, polar);
        saveAddresses(address("Longyearbyen", 78.22, 15.65));
        ActivityController<MainActivity> controller = start();
        controller.pause().resume();
        ViewPager pager = controller.get().getPager();
        // The page still fills its current temperature without those fields; it is shown in
        // Celsius because no unit was set.
        assertEquals(Math.round(WeatherUtils.toCelsius(polar.getCurrently().getTemperature())) + "",
                text(pager, R.id.tvTemperature));
    }

    /**
     * setup() takes the activity through create, start and resume, and the pause lets the first
     * binds and requests run.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
        return controller;
    }

    /** Caches under London's key the stub's forecast for 0,0 at a fixed time, aged as given. */
    private long cacheFixedForecast(int ageMinutes) throws Exception {
        // The fixed time in the query makes the service return the same forecast on every run.
        String url = ServiceConfig.FORECAST_BASE + "0.0,0.0,1700072000";
        String json = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        WeatherEntity entity = WeatherUtils.parseWeatherData(json);
        // The long constant keeps the minutes-to-milliseconds product from overflowing int; for
        // example, 20 minutes moves the time back 1,200,000 ms.
        entity.setUpdatedTime(System.currentTimeMillis() - ageMinutes * 60000L);
        ApplicationModules.getInstance().saveWeatherData(app, LAT, LNG, entity);
        return entity.getUpdatedTime();
    }

    /** Waits for the page's request to end and returns what it cached in place of the one of time before. */
    private static WeatherEntity waitForPage(MainActivity activity, double lat, double lng, long before) {
        // Waits for three things: an entry exists, its update time differs from before (so it is
        // not the entry being replaced), and the progress dialog has closed.
        waitFor("the forecast", () -> {
            WeatherEntity cached = ApplicationModules.getInstance().getWeatherData(activity, lat, lng);
            return cached != null && cached.getUpdatedTime() != before && !progressShowing();
        });
        settle(100);
        return ApplicationModules.getInstance().getWeatherData(activity, lat, lng);
    }

    private void assertUnits(ViewPager pager, String temperature, String unit, String wind, String pressure,
                             String precipitation) {
        assertEquals(temperature, text(pager, R.id.tvTemperature));
        assertEquals(unit, text(pager, R.id.current_temp_unit_symbol));
        assertEquals(wind, text(pager, R.id.tvWindSpeed));
        assertEquals(pressure, text(pager, R.id.tvPressure));
        assertEquals(precipitation, text(pager, R.id.tvPrecipitation));
    }

    /**
     * Only the latest dialog counts, and false is returned when no dialog has been shown.
     */
    private static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    private static WeatherHomeFragment page(ViewPager pager, int position) {
        return (WeatherHomeFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static Address pageAddress(ViewPager pager, int position) {
        // Each page gets its address through its arguments under the "Address" key.
        return (Address) page(pager, position).getArguments().getSerializable("Address");
    }

    private static View view(ViewPager pager, int id) {
        return page(pager, pager.getCurrentItem()).getView().findViewById(id);
    }

    private static String text(ViewPager pager, int id) {
        return ((TextView) view(pager, id)).getText().toString();
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static int homeImageId(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.ivHome)).getDrawable()).getCreatedFromResId();
    }
}
