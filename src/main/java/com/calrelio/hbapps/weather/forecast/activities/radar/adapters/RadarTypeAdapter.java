/*
 * Shows radar types as tiles in a list and highlights the one whose type string matches the
 * current selection, ignoring case. The selection is held as a string, not a position.
 * setSelectedType replaces it and rebinds every row, so the highlight moves only when the caller
 * pushes a new value. A click does not change the highlight itself: it hands the bound RadarType
 * to the listener, which decides whether to accept it and call setSelectedType.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.activities.radar.views.OnRadarTypeSelectedListener;
import com.calrelio.hbapps.weather.forecast.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private List<RadarType> radarTypes;
    /**
     * Compared with RadarType.type using equalsIgnoreCase, so "Rain" and "rain" count as the same;
     * a null value matches no row.
     */
    private String selectedType;

    private Context context;
    private OnRadarTypeSelectedListener listener;

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_type_map_radar);
            iconView = view.findViewById(R.id.iv_type_map_radar);
            container = view.findViewById(R.id.view_type_radar_item);
        }
    }

    public RadarTypeAdapter(Context context, List<RadarType> radarTypeList, OnRadarTypeSelectedListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypeList;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String type) {
        this.selectedType = type;
        // A full refresh, because the old and the new highlighted rows must both be redrawn and
        // their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);

        return new RadarTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.titleText.setText(radarType.title);

        // For example, with selectedType "clouds", a row of type "Clouds" gets the active icon,
        // the active background and black text, and every other row gets the plain set.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is reset on every bind because holders are recycled across positions. The
        // final radarType ties each click to the row that is bound now.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }
}
