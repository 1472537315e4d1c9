/*
 * The adapter renders the hour list it was given, reading the fields it was built with. The time
 * offset and unit flags are fixed at construction, so a unit change needs a new adapter or a
 * rebind with new values. Each bind installs fresh click and touch listeners that carry that row's
 * position.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.weather.DataHour;
import com.calrelio.hbapps.weather.forecast.weather.DetailClick;
import com.calrelio.hbapps.weather.forecast.weather.ItemTouchItem;

import java.util.ArrayList;

/**
 * One tile per forecast hour: time (24 h or 12 h), icon and temperature (raw Fahrenheit or
 * converted to Celsius). A tap reports the tile to the detail listener, a touch to the touch
 * listener; either may be null.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {
    private Context context;
    private ArrayList<DataHour> hours;
    /**
     * Passed unchanged to DateTimeFormatter.formatTime with each hour's time.
     */
    private int timeOffset;
    private boolean isFahrenheit;
    private boolean is12h;
    private DetailClick detailClick;
    private ItemTouchItem touchListener;

    public class HourViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView iconView;
        TextView temperatureText;

        HourViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_hour_time);
            iconView = itemView.findViewById(R.id.iv_hour_icon);
            temperatureText = itemView.findViewById(R.id.tv_hour_temperature);
        }
    }

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit,
                                 boolean is12h, DetailClick detailClick, ItemTouchItem touchListener) {
        this.context = context;
        this.hours = hours;
        this.timeOffset = timeOffset;
        this.isFahrenheit = isFahrenheit;
        this.is12h = is12h;
        this.detailClick = detailClick;
        this.touchListener = touchListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        // The forecast time is in seconds. The 1000L makes the product a long, so the milliseconds
        // cannot overflow int.
        holder.timeText.setText(DateTimeFormatter.formatTime(hour.getTime() * 1000L, timeOffset, is12h ? "hh:mm a" : "HH:mm"));
        holder.iconView.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // When isFahrenheit is false the value goes through WeatherUtils.toCelsius. Math.round
        // then gives a whole number, so 20.6 shows as 21°.
        long temperature = Math.round(isFahrenheit ? hour.getTemperature() : WeatherUtils.toCelsius(hour.getTemperature()));
        holder.temperatureText.setText(temperature + "\u00B0");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailClick != null) {
                    // The tile's own view is passed with false, and the position is not passed.
                    detailClick.onDetailClick(view, false);
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (touchListener != null) {
                    // The position is the one captured at bind time.
                    touchListener.onItemTouch(view, position);
                }
                // Returning false leaves the event unconsumed, so the click listener above and the
                // list's scrolling still receive it.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
