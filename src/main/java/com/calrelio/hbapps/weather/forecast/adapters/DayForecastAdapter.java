/*
 * Fills RecyclerView rows with DataDay entries and turns two kinds of taps into callbacks. A tap
 * on the summary layout goes to LockScreenControl, and a tap on the weekday text goes to
 * OnItemClickListener with the row position. RecyclerView's create and bind callbacks forward to
 * createDayHolder and bindDay. isFahrenheit is only set in the constructor, so the unit of every
 * row is fixed for the adapter's life.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.weather.LockScreenControl;
import com.calrelio.hbapps.weather.forecast.weather.OnItemClickListener;

import java.util.ArrayList;

/**
 * One row per forecast day: weekday, icon and rounded min/max temperatures, either as given or
 * passed through WeatherUtils.toCelsius.
 */
public class DayForecastAdapter extends RecyclerView.Adapter {
	/**
	 * Used only to resolve the weekday name; the row layout is inflated from the parent's context
	 * instead.
	 */
	protected Context context;
	private ArrayList<DataDay> days;
	private String timeZone;
	private boolean isFahrenheit;
	private LockScreenControl summaryListener;
	private OnItemClickListener dayClickListener;

	public class DayViewHolder extends RecyclerView.ViewHolder {
		public TextView dayText;
		public TextView maxTempText;
		public TextView minTempText;
		public ImageView iconView;
		public RelativeLayout summaryLayout;

		public DayViewHolder(View itemView) {
			super(itemView);
			dayText = itemView.findViewById(R.id.tvDayItem);
			minTempText = itemView.findViewById(R.id.tvMinTemperature);
			maxTempText = itemView.findViewById(R.id.tvMaxTemperature);
			iconView = itemView.findViewById(R.id.ivIconDay);
			summaryLayout = itemView.findViewById(R.id.rl_day);
		}
	}

	/**
	 * Either listener may be null. Without a day click listener the weekday is plain text, and a
	 * tap on it or on the summary with no listener does nothing.
	 */
	public DayForecastAdapter(Context context, ArrayList<DataDay> data, String timeZone, boolean isFahrenheit, LockScreenControl summaryListener, OnItemClickListener dayClickListener) {
		this.context = context;
		this.days = data;
		this.timeZone = timeZone;
		this.isFahrenheit = isFahrenheit;
		this.summaryListener = summaryListener;
		this.dayClickListener = dayClickListener;
	}

	public DayViewHolder createDayHolder(ViewGroup parent, int i) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
		DayViewHolder viewHolder = new DayViewHolder(view);

		return viewHolder;
	}

	public void bindDay(DayViewHolder holder, int position) {
		DataDay day = days.get(position);
		String dayOfWeekStr = WeatherUtils.getDayOfWeek(day.getTime(), timeZone, context);
		// The weekday is underlined only when a day click listener exists, marking the text as
		// tappable. Android N and later take the flags overload of Html.fromHtml; older versions
		// only have the one-argument form.
		if (dayClickListener != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.dayText.setText(Html.fromHtml("<u>" + dayOfWeekStr + "</u>", Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.dayText.setText(Html.fromHtml("<u>" + dayOfWeekStr + "</u>"));
			}
		} else {
			holder.dayText.setText(dayOfWeekStr);
		}
		holder.iconView.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
		// These rounded values only choose the padding branch below. The text rounds the same
		// number again, so both agree.
		long maxFahrenheit = Math.round(day.getTemperatureMax());
		long minFahrenheit = Math.round(day.getTemperatureMin());
		long maxCelsius = Math.round(WeatherUtils.toCelsius(day.getTemperatureMax()));
		long minCelsius = Math.round(WeatherUtils.toCelsius(day.getTemperatureMin()));
		// Single-digit temperatures get a leading zero
		if (isFahrenheit) {
			if (minFahrenheit < 10 && minFahrenheit >= 0) {
				holder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
			} else {
				holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
			}
			if (maxFahrenheit < 10 && maxFahrenheit >= 0) {
				holder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
			} else {
				holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
			}
		} else {
			if (maxCelsius < 10 && maxCelsius >= 0) {
				holder.maxTempText.setText("0" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
			} else {
				holder.maxTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
			}
			if (minCelsius < 10 && minCelsius >= 0) {
				holder.minTempText.setText("0" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
			} else {
				holder.minTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
			}
		}
		// Both listeners are replaced on every bind, so a recycled holder never keeps the previous
		// row's callbacks. Each listener checks its target for null at click time.
		holder.summaryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (summaryListener != null)
					summaryListener.onButtonClicked(view, false);
			}
		});
		// Passes the position this row was bound with, and false as the third argument.
		holder.dayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dayClickListener != null)
					dayClickListener.onItemClick(view, position, false);
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createDayHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindDay((DayViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return days.size();
	}
}
