/*
 * Lists saved addresses in one of two modes. In normal mode a row tap goes to OnItemClickListener,
 * and each row's delete button removes that row. In selection mode taps toggle rows in a selection
 * kept as formatted-address strings, and a confirmed delete removes every selected address.
 * Deletions go through Preference, and OnDataChangedListener is told after each one.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.Preference;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.weather.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter {
	private Context context;
	private OnItemClickListener clickListener;
	private boolean selectionMode = false;
	private ArrayList<Address> addresses = new ArrayList<>();
	/**
	 * Holds formatted addresses rather than positions, so rows with the same formatted address are
	 * selected or cleared together.
	 */
	private List<String> selectedAddresses = new ArrayList<>();
	private OnDataChangedListener changeListener;

	/**
	 * Returns the live list itself, so changes through it and through the adapter show on both
	 * sides; the setter below likewise keeps the caller's list.
	 */
	public List<String> getSelectedAddresses() {
		return selectedAddresses;
	}

	public void setSelectedAddresses(List<String> selectedAddresses) {
		this.selectedAddresses = selectedAddresses;
	}

	public interface OnDataChangedListener {
		void onDataChanged();
	}


	public void setSelectionMode(boolean isSelecting) {
		selectionMode = isSelecting;
		// Entering or leaving selection mode always starts with an empty selection, and every row
		// is rebound for the new mode.
		selectedAddresses.clear();
		notifyDataSetChanged();
	}

	public boolean hasNoSelection() {
		return selectedAddresses.isEmpty();
	}

	public static class LocationViewHolder extends RecyclerView.ViewHolder {
		private TextView addressText;
		private ImageView deleteButton;
		private LinearLayout container;

		public LocationViewHolder(View itemView) {
			super(itemView);

			addressText = itemView.findViewById(R.id.tvInfoLocation);
			deleteButton = itemView.findViewById(R.id.ivDelete);
			container = itemView.findViewById(R.id.ll_my_location);
		}
	}

	public LocationViewHolder createLocationHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
		return new LocationViewHolder(view);
	}

	public void bindLocation(LocationViewHolder holder, int position) {
		// Reset first because holders are recycled; without it a highlight from a row bound
		// earlier would stay on this one.
		holder.container.setBackgroundColor(Color.TRANSPARENT);
		if (selectionMode) {
			holder.deleteButton.setVisibility(View.GONE);
			if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
				holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
			}
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		holder.addressText.setText(addresses.get(position).getFormatted_address());

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDelete(position);
			}
		});

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectionMode) {
					toggleSelection(addresses.get(position).getFormatted_address());
				} else {
					// The click listener is called without a null check, so it has to be given for
					// normal mode.
					clickListener.onItemClick(v, position, false);
				}
			}
		});
	}

	private void toggleSelection(String formatted_address) {
		if (selectedAddresses.contains(formatted_address)) {
			// remove drops the first equal string, and the full rebind then repaints every row's
			// highlight.
			selectedAddresses.remove(formatted_address);
		} else {
			selectedAddresses.add(formatted_address);
		}
		notifyDataSetChanged();
	}


	public LocationListAdapter(Context context, ArrayList<Address> addressList, boolean isSelectionMode,
	                           OnItemClickListener clickListener, OnDataChangedListener changeListener) {
		this.context = context;
		addresses = addressList;
		selectionMode = isSelectionMode;
		this.clickListener = clickListener;
		this.changeListener = changeListener;
	}

	public void confirmDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_delete_address);
		builder.setMessage(R.string.dialog_msg_delete_address);
		// In selection mode the confirmed delete removes the whole selection, whatever row the
		// dialog came from.
		builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (selectionMode) {
					deleteSelected();
				} else {
					deleteAt(position);
				}

			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void deleteSelected() {
		for (int i = 0; i < selectedAddresses.size(); i++) {
			// Removes from storage by formatted address. The adapter's own list is not changed
			// here; onDataChanged is the only notice the owner gets.
			Preference.removeAddressInDB(context, selectedAddresses.get(i));
		}
		selectedAddresses.clear();
		changeListener.onDataChanged();
	}

	private void deleteAt(int position) {
		// The in-memory list and Preference are both cut at the same index, so they must hold
		// addresses in the same order.
		addresses.remove(position);
		Preference.removeAddress(context, position);
		notifyItemRemoved(position);
		// Rows after the removed one are rebound because their click listeners hold the positions
		// they were bound with. Removing index 1 of 4 leaves 3 rows and rebinds from index 1.
		notifyItemRangeChanged(position, addresses.size());
		changeListener.onDataChanged();
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindLocation((LocationViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createLocationHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return addresses.size();
	}
}
