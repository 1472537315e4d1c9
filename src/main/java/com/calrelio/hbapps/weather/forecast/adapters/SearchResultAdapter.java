/*
 * Feeds address search results to a ListView-style widget, reusing row views through a holder
 * stored in the view tag. A row tap is reported to OnItemClickListener with the row position.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.weather.OnItemClickListener;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter  {

	private Context context;
	private OnItemClickListener clickListener;
	private ArrayList<Address> addresses;

	public SearchResultAdapter(Context context, ArrayList<Address> addressList, OnItemClickListener clickListener) {
		this.context = context;
		this.addresses = addressList;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultHolder viewHolder;
		// A view is inflated only when there is none to reuse; a reused view already carries its
		// holder as its tag.
		if (convertView == null) {
			viewHolder = new SearchResultHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_search_location, null);
			viewHolder.addressText = convertView.findViewById(R.id.tv_info_location_search);
			viewHolder.container = convertView.findViewById(R.id.ll_item_search);			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchResultHolder) convertView.getTag();
		}
		final Address address = addresses.get(position);

		viewHolder.addressText.setText(address.getFormatted_address());
		
		// Set on every call so a reused view reports its current position. The listener is called
		// without a null check, so one must be given.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickListener.onItemClick(view, position, false);
			}
		});
		return convertView;

	}
	/**
	 * Holds the two looked-up views so a reused row skips the findViewById calls.
	 */
	public class SearchResultHolder {
		TextView addressText;
		LinearLayout container;
	}

}
