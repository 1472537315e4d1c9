/*
 * Builds the temperature legend panel. It inflates the layout, takes the RadarModel list from
 * RadarModelRepository and shows it in a vertical list through TemperatureAdapter. It labels the
 * unit from the settings. A toggle button hides or shows the list with a slide animation. The
 * expanded flag starts false whatever the layout's initial visibility is, so the first click
 * always hides the container.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.activities.radar.RadarTypeListener;
import com.calrelio.hbapps.weather.forecast.activities.radar.adapters.TemperatureAdapter;
import com.calrelio.hbapps.weather.forecast.base.BaseFrameLayout;
import com.calrelio.hbapps.weather.forecast.helpers.RadarConstants.RadarModelRepository;
import com.calrelio.hbapps.weather.forecast.models.AppSettings;
import com.calrelio.hbapps.weather.forecast.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

public class TemperatureView extends BaseFrameLayout implements View.OnClickListener {

    private RadarTypeListener radarTypeListener;
    private View rootView;
    private RecyclerView recyclerView;
    private TemperatureAdapter adapter;
    private List<RadarModel> temperatures = new ArrayList<>();
    private Context context;
    private Animation slideUpAnimation, slideDownAnimation;
    private LinearLayout temperatureContainer;
    private FrameLayout toggleContainer;
    private ImageView toggleIcon;
    private TextView unitText;
    private boolean expanded = false;
    private AppSettings settings;

    public TemperatureView(Context context, RadarTypeListener radarTypeListener, AppSettings settings) {
        super(context);
        this.context = context;
        this.radarTypeListener = radarTypeListener;
        this.settings = settings;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(rootView);

        loadData();
    }

    @Override
    protected void loadData() {
        temperatures.clear();
        // The field now refers to the repository's list. The adapter built below holds that same
        // reference.
        temperatures = RadarModelRepository.getRadarModels();

        toggleIcon = rootView.findViewById(R.id.iv_menu_chart_radar);
        temperatureContainer = rootView.findViewById(R.id.view_temperature_radar);
        toggleContainer = rootView.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = rootView.findViewById(R.id.rv_temperature_radar);
        unitText = rootView.findViewById(R.id.tv_type_temperate_radar);

        adapter = new TemperatureAdapter(context, temperatures, settings);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        toggleContainer.setOnClickListener(this);

        // Only "F", ignoring case, gives the Fahrenheit label; any other value shows "° C".
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitText.setText("\u00b0 F");
        } else {
            unitText.setText("\u00b0 C");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toggle button's id is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_menu_chart_radar:
                // Both animations are loaded again on each click, so they start fresh.
                slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                // Here expanded true means the list is hidden. INVISIBLE keeps the container's
                // space in the layout, so the views around it do not shift.
                expanded = !expanded;
                if (expanded) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    temperatureContainer.setAnimation(slideUpAnimation);
                    temperatureContainer.setVisibility(View.INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    temperatureContainer.setAnimation(slideDownAnimation);
                    temperatureContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
