/*
 * Pages one fragment per saved address, adding a padding page at each end when there are two or
 * more addresses so a swipe past either end can wrap around. Page positions map to address indices
 * through toRealPosition, and updateFragment and bindFragment repeat the same mapping. Created
 * fragments are cached by page position in a SparseArray that getItem fills lazily and the update
 * methods read.
 */
package com.calrelio.hbapps.weather.forecast.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.calrelio.hbapps.weather.forecast.fragments.WeatherHomeFragment;
import com.calrelio.hbapps.weather.forecast.models.location.Address;

import java.util.ArrayList;

public class ForecastPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Address> addresses = new ArrayList<>();
	SparseArray<Fragment> fragments = new SparseArray<>();
	private boolean looping = true;

	public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> data) {
		super(fm);
		addresses = data;
		if (addresses == null) {
			addresses = new ArrayList<>();
		}

		resetFragmentSlots();
	}

	/**
	 * Creates one null slot per page: n+2 slots for n > 1 addresses, n slots otherwise. getItem
	 * tests the slot before building a fragment.
	 */
	private void resetFragmentSlots() {
		fragments.clear();
		int fragmentSlot = 0;
		int max = addresses.size();
		if (max > 1)
			max += 2;
		for (int i = 0; i < max; i++) {
			fragments.put(fragmentSlot++, null);
		}
	}

	@Override
	public Fragment getItem(int position) {
		int realPosition = toRealPosition(position);
		// The second argument is false only for page 1, the first real address; padding pages and
		// later addresses get true.
		if (fragments.get(position) == null)
			fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(realPosition), position != 1));

		return fragments.get(position);
	}

	@Override
	public Parcelable saveState() {
		// Returning null leaves no saved state for the pager to restore.
		return null;
	}

	public int toRealPosition(int position) {
		int count = addresses.size();
		int adjustedCount = count + 2;

		// The first and the last page repeat the last and the first address so the pager can loop
		if (position == 0) {
			// With 3 addresses, pages 0..4 map to addresses 2, 0, 1, 2, 0. With one address there
			// is no padding, and page 0 maps to count - 1 = 0.
			position = count - 1;
		} else if (position == adjustedCount - 1) {
			position = 0;
		} else {
			position = position - 1;
		}
		return position;
	}

	@Override
	public int getCount() {
		int count = addresses.size();
		if (count > 1) {
			return count + 2;
		}
		return count;
	}

	/**
	 * Padding pages are skipped here; only pages 1..dataSize (the one page 0 of an unpadded pager)
	 * are refreshed, and only once their fragment exists.
	 */
	public void updateFragment(int position) {
		boolean isAddress = true;
		final int dataSize = addresses.size();
		int realPosition;
		if (position == 0) {
			realPosition = dataSize - 1;
			// Page 0 is a padding page unless there is exactly one address and so no padding.
			isAddress = dataSize == 1;
		} else if (position == dataSize + 1) {
			realPosition = 0;
			isAddress = false;
		} else {
			realPosition = position - 1;
		}

		if ((fragments.get(position) != null) && isAddress) {
			WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
			fragment.refreshForAddress(addresses.get(realPosition), realPosition == 0);
			fragment.updateAdLayout();
		}
	}

	public int getAddressCount() {
		return addresses == null ? 0 : addresses.size();
	}

	public void bindFragment(int position) {
		final int dataSize = addresses.size();
		int realPosition;
		if (position == 0) {
			realPosition = dataSize - 1;
		} else if (position == dataSize + 1) {
			realPosition = 0;
		} else {
			realPosition = position - 1;
		}

		// Unlike updateFragment, this also refreshes padding pages, and it leaves the ad layout
		// untouched.
		if (fragments.get(position) != null) {
			((WeatherHomeFragment) fragments.get(position)).refreshForAddress(addresses.get(realPosition), realPosition == 0);
		}
	}

	public void releaseFragment(int position) {
		try {
			if (fragments.get(position) != null) {
				WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
