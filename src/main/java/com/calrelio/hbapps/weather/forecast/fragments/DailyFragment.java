/*
 * Lists a page's daily forecast in a vertical RecyclerView, switches the host into detail mode
 * with the address as title, then attaches the shared bottom banner.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.adapters.DayForecastAdapter;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;

import java.util.ArrayList;

/**
 * Every day of a page's forecast, under the address's title. Arguments (from
 * WeatherHomeFragment): KEY_DAY, KEY_TIMEZONE, KEY_ADDRESS_NAME.
 */
public class DailyFragment extends BaseFragment {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forecast_list, container, false);
        Bundle data = getArguments();
        // Arguments must be set; the list is read back as the serializable ArrayList it was stored
        // as, hence the unchecked cast.
        ArrayList<DataDay> days = (ArrayList<DataDay>) data.getSerializable("KEY_DAY");
        RecyclerView recycler = rootView.findViewById(R.id.rv_forecast_list);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // DayForecastAdapter shows the raw (Fahrenheit) values when its unit flag is true.
        recycler.setAdapter(new DayForecastAdapter(getContext(), days, data.getString("KEY_TIMEZONE"),
                isFahrenheit(), null, null));
        // Runs on every view creation, so a recreated view puts the toolbar and pager back into
        // detail mode.
        showOverPager(data.getString("KEY_ADDRESS_NAME"));
        attachBottomBanner(rootView);
        return rootView;
    }
}
