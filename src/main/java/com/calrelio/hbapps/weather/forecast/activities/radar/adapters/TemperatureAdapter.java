/*
 * Shows a scale of temperature rows, one per RadarModel, each with a min and a max value. Stored
 * values are treated as Celsius. They are printed as they are when the unit setting is "C", and
 * otherwise are converted, rounded and formatted. Each row's background colour depends only on its
 * position, in bands of mostly three rows, so the colour order follows the list order rather than
 * the values.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.AppSettings;
import com.calrelio.hbapps.weather.forecast.models.radar.RadarModel;

import java.util.List;

public class TemperatureAdapter extends RecyclerView.Adapter<TemperatureAdapter.TemperatureViewHolder> {

    private List<RadarModel> radarModels;
    private Context context;
    private AppSettings settings;

    public class TemperatureViewHolder extends RecyclerView.ViewHolder {
        TextView minTemperatureText, maxTemperatureText;
        LinearLayout rootLayout;

        public TemperatureViewHolder(View view) {
            super(view);
            minTemperatureText = view.findViewById(R.id.tv_temperature_chart_left);
            maxTemperatureText = view.findViewById(R.id.tv_temperature_chart_right);
            rootLayout = view.findViewById(R.id.ll_temperature_chart);
        }
    }

    public TemperatureAdapter(Context context, List<RadarModel> radarModelList, AppSettings settings) {
        this.context = context;
        this.radarModels = radarModelList;
        this.settings = settings;
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart, parent, false);

        return new TemperatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, int position) {
        // Any value other than "C", ignoring case, takes the Fahrenheit branch.
        if (settings.temperature.equalsIgnoreCase("C")) {
            // Celsius values are shown as stored, by string concatenation, without going through
            // formatTemperature.
            holder.minTemperatureText.setText("" + radarModels.get(position).minTemperature);
            holder.maxTemperatureText.setText("" + radarModels.get(position).maxTemperature);
        } else {
            // Math.round gives the nearest long, with halves rounding up; a converted value of
            // 71.5 becomes 72, and 71.4 becomes 71.
            long minFTemperature = Math.round(WeatherUtils.convertCelsiusToFahrenheit(radarModels.get(position).minTemperature));
            long maxFTemperature = Math.round(WeatherUtils.convertCelsiusToFahrenheit(radarModels.get(position).maxTemperature));

            holder.minTemperatureText.setText(WeatherUtils.formatTemperature(minFTemperature));
            holder.maxTemperatureText.setText(WeatherUtils.formatTemperature(maxFTemperature));
        }

        // The bands are positions 0–2, 3–5, 6–8, 9–11, 12–14 and 15–17, then 18–19 (only two
        // rows), 20–22, 23–25 and 26–30. For example, position 19 fails "< 18", passes "< 20" and
        // gets color15. Positions from 31 up match no branch, so no colour is set on them in this
        // bind.
        if (position >= 0 && position < 3) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position < 6) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position < 9) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position < 12) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position < 15) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position < 23) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        return radarModels.size();
    }
}
