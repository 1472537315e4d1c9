/*
 * Built through newInstance, whose arguments carry the address, time zone, coordinates and time.
 * onCreateView switches the host to detail mode and, when a network exists, shows the shared
 * progress dialog and starts one weather request with this fragment as its callback. The answer
 * returns through onRequestSuccess or onRequestError. Both close the dialog in the base class and,
 * while the fragment is still added, either fill the views in showDay or show a toast.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.adapters.HourlyForecastAdapter;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.weather.Currently;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.network.WeatherRequest;

/**
 * One day of an address: asks the forecast service for the day by its time (Unix seconds) and
 * shows its date, summary, temperatures, humidity, wind, rain chance, sun times and hours.
 */
public class DayDetailFragment extends BaseFragment {

    /**
     * Kept so that showDay can fill the inflated layout once the response arrives.
     */
    private View rootView;
    /**
     * Stays null when no network was found; in that case no request starts, so the callbacks that
     * read it never run.
     */
    private WeatherRequest weatherRequest;

    /**
     * The time goes to requestWeather together with the coordinates; the address becomes the
     * toolbar title.
     */
    public static DayDetailFragment newInstance(String address, String timezone, double lat, double lng, long time) {
        DayDetailFragment fragment = new DayDetailFragment();
        Bundle data = new Bundle();
        data.putString("KEY_ADDRESS_NAME", address);
        data.putString("KEY_TIMEZONE", timezone);
        data.putDouble("KEY_LAT", lat);
        data.putDouble("KEY_LNG", lng);
        data.putLong("KEY_TIME", time);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_day_detail, container, false);
        Bundle data = getArguments();
        showOverPager(data.getString("KEY_ADDRESS_NAME"));
        // Without a network no request starts and no dialog shows, so the page stays empty apart
        // from the toast.
        if (WeatherUtils.isNetworkAvailable(getContext())) {
            WeatherUtils.showProgressDialog(getContext(), getString(R.string.alert_loading_data));
            weatherRequest = new WeatherRequest(this);
            weatherRequest.requestWeather(data.getDouble("KEY_LAT"), data.getDouble("KEY_LNG"), data.getLong("KEY_TIME"));
        } else {
            showError(getString(R.string.network_not_found));
        }
        return rootView;
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {
        super.onRequestSuccess(type, response, tag);
        // The response can arrive after the fragment was removed; isAdded guards getString and the
        // views, which need an attached fragment. Other request types are left to the base class.
        if (type == RequestType.WEATHER_REQUEST && isAdded()) {
            weatherRequest.setRequesting(false);
            // parseWeatherData returns null for text that is not a forecast, and the views then
            // stay empty.
            WeatherEntity forecast = WeatherUtils.parseWeatherData(response);
            if (forecast != null) {
                showDay(forecast);
            }
        }
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String error) {
        super.onRequestError(type, errorCode, error);
        if (type == RequestType.WEATHER_REQUEST && isAdded()) {
            weatherRequest.setRequesting(false);
            showError(error);
        }
    }

    private void showDay(WeatherEntity forecast) {
        // If the offset does not parse, 0 keeps all times in UTC.
        int offset = 0;
        // Example: "-5.5" gives -5.5 × 3600 × 1000 = -19,800,000 ms, the unit that
        // DateTimeFormatter adds to each instant.
        try {
            // The forecast's offset is in hours, e.g. "-5.5".
            offset = (int) (Float.parseFloat(forecast.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignored) {
        }
        Currently currently = forecast.getCurrently();
        // The first daily entry supplies the date, icon, temperatures, rain chance and sun times;
        // the summary, humidity and wind come from the current conditions.
        DataDay day = forecast.getDaily().getData().get(0);
        // Same setting as is12HourFormat: 18:05 shows as "06:05 PM" in an English locale, or as
        // "18:05".
        String timePattern = is12HourFormat() ? "hh:mm a" : "HH:mm";

        ((TextView) rootView.findViewById(R.id.tv_detail_date)).setText(
                DateTimeFormatter.formatLocalized(day.getTime() * 1000, offset, "EEEE", getContext())
                        + " " + DateTimeFormatter.formatDate(day.getTime() * 1000, offset, getContext()));
        ((ImageView) rootView.findViewById(R.id.iv_detail_icon)).setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        ((TextView) rootView.findViewById(R.id.tv_detail_summary)).setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
        // Raw temperatures are Fahrenheit; for Celsius the value is converted first and then
        // rounded, so 68.4 °F gives 20.22 and shows 20.
        boolean fahrenheit = isFahrenheit();
        ((TextView) rootView.findViewById(R.id.tv_detail_temperature)).setText(getString(R.string.detail_temperature,
                Math.round(fahrenheit ? day.getTemperatureMax() : WeatherUtils.toCelsius(day.getTemperatureMax())),
                Math.round(fahrenheit ? day.getTemperatureMin() : WeatherUtils.toCelsius(day.getTemperatureMin())),
                getString(fahrenheit ? R.string.F : R.string.C)));

        // Wind unit: 0 km/h, 1 mph, 2 m/s (raw wind is mph).
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        // Humidity and rain chance are fractions, shown ×100 and rounded (0.654 gives 65); sunrise
        // and sunset seconds become milliseconds before the offset is applied.
        String wind;
        // For 10 mph, unit 0 shows 16 km/h (16.09), unit 1 shows 10 mph and unit 2 shows 4 m/s
        // (4.47); any other stored value also takes the m/s branch.
        if (windUnit == 0) {
            wind = Math.round(WeatherUtils.toKmh(currently.getWindSpeed())) + " " + getString(R.string.distance_km);
        } else if (windUnit == 1) {
            wind = Math.round(currently.getWindSpeed()) + " " + getString(R.string.MPH);
        } else {
            wind = Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + getString(R.string.distance_mpers);
        }
        ((TextView) rootView.findViewById(R.id.tv_detail_info)).setText(getString(R.string.detail_info,
                Math.round(currently.getHumidity() * 100), wind, Math.round(day.getPrecipProbability() * 100),
                DateTimeFormatter.formatTime(day.getSunriseTime() * 1000, offset, timePattern),
                DateTimeFormatter.formatTime(day.getSunsetTime() * 1000, offset, timePattern)));

        RecyclerView hourRecycler = rootView.findViewById(R.id.rv_detail_hours);
        // A horizontal strip of hours, given the same millisecond offset and unit flags as the
        // rest of the page.
        hourRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        hourRecycler.setAdapter(new HourlyForecastAdapter(getContext(), forecast.getHourly().getData(), offset,
                fahrenheit, is12HourFormat(), null, null));
    }
}
