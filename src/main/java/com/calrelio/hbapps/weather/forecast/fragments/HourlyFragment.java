/*
 * Shows a page's hourly forecast as a grid, switches the host into detail mode under the address's
 * title, then attaches the shared bottom banner.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.adapters.HourlyForecastAdapter;
import com.calrelio.hbapps.weather.forecast.models.weather.DataHour;

import java.util.ArrayList;

/**
 * Every hour of a page's forecast, under the address's title. Arguments (from
 * WeatherHomeFragment): KEY_HOURLY, KEY_OFFSET, KEY_ADDRESS_NAME.
 */
public class HourlyFragment extends BaseFragment {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forecast_list, container, false);
        Bundle data = getArguments();
        // Arguments must be set; the list comes back as the stored ArrayList, hence the unchecked
        // cast.
        ArrayList<DataHour> hours = (ArrayList<DataHour>) data.getSerializable("KEY_HOURLY");
        RecyclerView recycler = rootView.findViewById(R.id.rv_forecast_list);
        // The hour tiles sit four to a row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // KEY_OFFSET goes to the adapter exactly as stored, and the temperature and time-format
        // flags are read once, when the view is created.
        recycler.setAdapter(new HourlyForecastAdapter(getContext(), hours, data.getInt("KEY_OFFSET"),
                isFahrenheit(), is12HourFormat(), null, null));
        showOverPager(data.getString("KEY_ADDRESS_NAME"));
        attachBottomBanner(rootView);
        return rootView;
    }
}
