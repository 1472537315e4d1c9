/*
 * Builds the radar type picker as a two-column grid. It loads the available types from RadarConfig
 * and restores the saved selection from preferences; when none is saved, it falls back to the
 * first type and persists it. When a tile is clicked, nothing changes while offline. Otherwise the
 * choice is saved, the adapter highlight is moved and the outer RadarTypeListener is told. The
 * constructor must assign its fields before initView runs, because initView reads context.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.activities.radar.RadarTypeListener;
import com.calrelio.hbapps.weather.forecast.activities.radar.adapters.RadarTypeAdapter;
import com.calrelio.hbapps.weather.forecast.base.BaseFrameLayout;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarConfig;
import com.calrelio.hbapps.weather.forecast.models.radar.RadarType;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseFrameLayout implements OnRadarTypeSelectedListener {

    private RadarTypeListener radarTypeListener;
    private View rootView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    private Context context;
    private String selectedType = "";

    public DropMenuView(Context context, RadarTypeListener radarTypeListener) {
        super(context);
        this.radarTypeListener = radarTypeListener;
        // Must be set before initView, which inflates and loads config through this context.
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        // Must run before loadData. The adapter is built from radarTypes and selectedType and
        // keeps the same list object.
        loadRadarTypes();
        loadData();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarConfig.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);
        // An empty saved value means no choice yet. get(0) requires RadarConfig to return at least
        // one type, or it throws IndexOutOfBoundsException.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void loadData() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Checked first, so that an offline click leaves the preference, the highlight and the
        // outer listener all untouched.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        selectedType = radarType.type;
        // Persisting before notifying means the outer listener can already read the new value from
        // preferences.
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);

        radarTypeListener.onRadarTypeChanged(radarType);
    }
}
