/*
 * Binds DataDay entries to daily rows. Each row shows the short weekday name in the given time
 * zone, a summary icon, and a precipitation chance with a snow or rain icon. RecyclerView's create
 * and bind callbacks forward to createDailyHolder and bindDay. A tap on a row's day layout is
 * reported to the optional OnItemClickListener with the row position.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.weather.OnItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter {
	private Context context;
	private ArrayList<DataDay> days;
	private String timeZone;
	private OnItemClickListener clickListener;

	public class DailyViewHolder extends RecyclerView.ViewHolder {
		public TextView dayText;
		public TextView rainChanceText;
		public ImageView iconView;
		public RelativeLayout dayLayout;
		public LinearLayout rainChanceLayout;
		public ImageView rainChanceIcon;

		public DailyViewHolder(View itemView) {
			super(itemView);
			dayText = itemView.findViewById(R.id.tv_day_of_week);
			iconView = itemView.findViewById(R.id.iv_summary);
			dayLayout = itemView.findViewById(R.id.rl_day_of_week);
			rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
			rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
			rainChanceLayout = itemView.findViewById(R.id.llRainChance);
		}
	}

	public DailyForecastAdapter(Context context, ArrayList<DataDay> data, String timeZone, OnItemClickListener clickListener) {
		this.context = context;
		this.days = data;
		this.timeZone = timeZone;
		this.clickListener = clickListener;
	}

	public DailyViewHolder createDailyHolder(ViewGroup parent, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false);
		DailyViewHolder viewHolder = new DailyViewHolder(view);

		return viewHolder;
	}

	public void bindDay(DailyViewHolder holder, final int position) {
		final DataDay day = days.get(position);
		// The time is scaled by 1000L into milliseconds before formatting, and the "EEE" pattern
		// yields the abbreviated weekday name, such as Mon.
		String dayOfWeekStr = WeatherUtils.formatDate(day.getTime() * 1000L, timeZone, "EEE");
		holder.dayText.setText(dayOfWeekStr);
		holder.iconView.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
		try {
			// The probability is a fraction: 0.347 becomes Math.round(34.7) = 35 and shows as 35%.
			// Any exception while filling this block lands in the catch, which hides the whole
			// rain-chance layout for this row.
			holder.rainChanceText.setText(Math.round(day.getPrecipProbability() * 100.0) + "%");
			// The snow check ignores case and treats a null type as rain. Only a type equal to
			// snow, in any case, gets the snow icon.
			if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
				holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
			} else {
				holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
			}
			holder.rainChanceLayout.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			holder.rainChanceLayout.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, replacing the one left from the holder's
		// earlier row. It reports the position this row was bound with.
		holder.dayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(clickListener != null) {
					clickListener.onItemClick(view, position, false);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createDailyHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindDay((DailyViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return days.size();
	}

}
