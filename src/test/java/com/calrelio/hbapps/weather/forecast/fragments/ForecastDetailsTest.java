/*
 * Drives the main screen from its London page into the hourly list, the daily list and one day's
 * detail, then back again. Setup saves two addresses, starts the activity, waits until London's
 * forecast is cached, and keeps that forecast and the first page's view. Each test clicks a
 * control on that view and checks the opened fragment, through openedList or directly. It then
 * goes back and calls assertBackOnPager, which checks that the pager, drawer, toolbar and home
 * image are restored. Expected values come from the cached forecast, so they follow whatever the
 * service returned.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.AppTestBase;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;

import org.junit.Before;
import org.junit.Test;

/** The hourly, daily and day pages opened from a forecast page, and back to the pager. */
public class ForecastDetailsTest extends AppTestBase {
    /**
     * Shared by every test and set fresh in openLondonPage before each one.
     */
    private MainActivity activity;
    private View home;
    private WeatherEntity forecast;

    @Before
    public void openLondonPage() {
        saveAddresses(address("London, UK", 51.5074, -0.1278), address("Tokyo, Japan", 35.6762, 139.6503));
        activity = startMain();
        // The cache entry for London's coordinates only exists once the page's request has ended,
        // so this is the signal that the page has data.
        waitFor("the forecast", () -> ApplicationModules.getInstance().getWeatherData(activity, 51.5074, -0.1278) != null);
        // Lets the page finish binding the forecast into its lists after the cache is written.
        settle(500);
        forecast = ApplicationModules.getInstance().getWeatherData(activity, 51.5074, -0.1278);
        // Position 1 is the first address page, London, because the pager is padded with an extra
        // page at position 0.
        home = ((FragmentStatePagerAdapter) activity.getPager().getAdapter()).getItem(1).getView();
    }

    @Test
    public void moreHoursAndAnHourOpenTheHourlyPage() {
        home.findViewById(R.id.llMoreHour).performClick();
        RecyclerView list = openedList(activity.hourlyFragment);
        // The list has one row per hourly entry in the forecast, not only the 25 shown in the home
        // strip.
        assertEquals(forecast.getHourly().getData().size(), list.getAdapter().getItemCount());
        // Row 0 of both lists is the same hour, so the two show the same temperature text.
        assertEquals(rowText(home, R.id.rvHour, 0, R.id.tv_hour_temperature), rowText(list, R.id.rv_forecast_list, 0, R.id.tv_hour_temperature));
        activity.onBackPressed();
        assertBackOnPager();

        // a tapped hour of the 25-hour strip opens the same page; the toolbar arrow returns
        ((RecyclerView) home.findViewById(R.id.rvHour)).getChildAt(3).performClick();
        openedList(activity.hourlyFragment);
        // The toolbar's navigation button is an ImageButton, which is an ImageView, so clicking
        // each ImageView child clicks the back arrow.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ImageView) toolbar().getChildAt(i).performClick();
        }
        assertBackOnPager();
    }

    @Test
    public void moreDaysOpensTheDailyPage() {
        home.findViewById(R.id.llMoreDay).performClick();
        RecyclerView list = openedList(activity.dayFragment);
        assertEquals(forecast.getDaily().getData().size(), list.getAdapter().getItemCount());
        // The service gives Fahrenheit and the default unit is Celsius, so day 0's maximum is
        // converted and rounded before it is compared.
        String max = Math.round(WeatherUtils.toCelsius(forecast.getDaily().getData().get(0).getTemperatureMax())) + "";
        // The optional leading zero also accepts a padded single digit, for example "07" when max
        // is "7".
        assertTrue(rowText(list, R.id.rv_forecast_list, 0, R.id.tvMaxTemperature).matches("0?" + max));
        activity.onBackPressed();
        assertBackOnPager();
    }

    @Test
    public void aTappedDayOpensThatDaysDetail() {
        // Read before the click, because the detail page's date must start with this short day
        // name.
        String shortDay = rowText(home, R.id.rvDay, 2, R.id.tv_day_of_week);
        ((RecyclerView) home.findViewById(R.id.rvDay)).getChildAt(2).performClick();
        settle(100);
        assertSame(activity.dayDetailFragment, container());
        View detail = activity.dayDetailFragment.getView();
        RecyclerView hours = detail.findViewById(R.id.rv_detail_hours);
        // The hours adapter is only set once the day's own request has returned.
        waitFor("the day's forecast", () -> hours.getAdapter() != null);
        settle(100);
        assertTrue(text(detail, R.id.tv_detail_date).startsWith(shortDay));
        // the service answered for that day: its hours start at the day's midnight (London, UTC)
        assertEquals("00:00", rowText(detail, R.id.rv_detail_hours, 0, R.id.tv_hour_time));
        assertEquals("London, UK", title());
        activity.onBackPressed();
        assertBackOnPager();
    }

    /**
     * Checks the state of any list page opened over the pager and returns that page's forecast
     * list: the fragment sits in the container, the pager is hidden, the title keeps the address,
     * and the drawer is locked shut behind a back icon.
     */
    private RecyclerView openedList(Fragment fragment) {
        settle(100);
        assertSame(fragment, container());
        assertEquals(View.GONE, activity.getPager().getVisibility());
        assertEquals("London, UK", title());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(R.drawable.ic_back, resId(toolbar().getNavigationIcon()));
        return fragment.getView().findViewById(R.id.rv_forecast_list);
    }

    /**
     * Checks the state after leaving a detail page: the container is empty, and the pager, title,
     * unlocked drawer and menu icon are back.
     */
    private void assertBackOnPager() {
        settle(100);
        assertNull(container());
        assertEquals(View.VISIBLE, activity.getPager().getVisibility());
        assertEquals("London, UK", title());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(R.drawable.ic_menu, resId(toolbar().getNavigationIcon()));
        // The home image must still show the background chosen for London's current icon, as both
        // its background and its drawable.
        int background = WeatherUtils.getBackgroundResource(forecast.getCurrently().getIcon());
        ImageView homeImage = activity.findViewById(R.id.ivHome);
        assertEquals(background, resId(homeImage.getBackground()));
        assertEquals(background, resId(homeImage.getDrawable()));
    }

    private Fragment container() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private String title() {
        return text(activity.getWindow().getDecorView(), R.id.tvTitle);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Uses getChildAt, so row is a laid-out child and not an adapter position; a row that is not
     * on screen gives null and fails.
     */
    private static String rowText(View root, int listId, int row, int id) {
        return text(((RecyclerView) root.findViewById(listId)).getChildAt(row), id);
    }

    /**
     * Relies on Robolectric's shadow remembering which resource the drawable was built from, so
     * drawables are compared by their resource id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
