/*
 * Binds a list of BarChartItem values to bar rows in a RecyclerView. Each row shows the item's min
 * and max as text and sizes an image view as a bar, whose height is the item's progress share of a
 * 165dp full height. RecyclerView's create and bind callbacks forward to createChartHolder and
 * bindItem, and the list passed in is read again on each bind.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<BarChartItem> items;

	public class ChartViewHolder extends RecyclerView.ViewHolder {
		public TextView minTempView;
		public TextView maxTempView;
		public ImageView chartView;

		public ChartViewHolder(View itemView) {
			super(itemView);
			maxTempView = itemView.findViewById(R.id.tv_temp_max);
			minTempView = itemView.findViewById(R.id.tv_temp_min);
			chartView = itemView.findViewById(R.id.iv_chart_item_daily);
		}
	}

	public BarChartAdapter(Context context, List<BarChartItem> items) {
		this.context = context;
		this.items = items;
	}

	public ChartViewHolder createChartHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false);
		ChartViewHolder viewHolder = new ChartViewHolder(view);
		return viewHolder;
	}

	public void bindItem(ChartViewHolder holder, int position) {
		StringBuilder sMin = new StringBuilder();
		StringBuilder sMax = new StringBuilder();
		// Each value gets a leading space that the trim below strips again. The text ends up as
		// the bare value plus the degree mark on Lollipop and later; older versions show the value
		// alone.
		sMin.append(" ").append(items.get(position).min);
		sMax.append(" ").append(items.get(position).max);
		// Superscript "o" used as the degree sign
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sMin.append("\u1D52");
			sMax.append("\u1D52");
		}
		holder.minTempView.setText(sMin.toString().trim());
		holder.maxTempView.setText(sMax.toString().trim());
		setChartHeight(holder.chartView, items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ChartViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createChartHolder(parent, viewType);
	}

	private void setChartHeight(View chartView, BarChartItem item) {
		try {
			LinearLayout.LayoutParams chartParam = (LinearLayout.LayoutParams) chartView.getLayoutParams();
			// Integer math, multiplied before dividing: if 165dp is 330px, progress 40 with
			// progressMax 80 gives 330*40/80 = 165px. A progressMax of 0 throws
			// ArithmeticException, and so does a parent whose params are not LinearLayout ones.
			// The catch logs either, and the bar keeps its old height.
			chartParam.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
			chartView.setLayoutParams(chartParam);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}
}
