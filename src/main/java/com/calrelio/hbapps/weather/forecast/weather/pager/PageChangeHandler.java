/*
 * Attached to a ViewPager, it keeps two jobs apart: every selection asks the adapter to refresh
 * that page, and the wrap-around jump waits until scrolling has stopped.
 */
package com.calrelio.hbapps.weather.forecast.weather.pager;

import android.support.v4.view.ViewPager;

import com.calrelio.hbapps.weather.forecast.adapters.ForecastPagerAdapter;
import com.calrelio.hbapps.weather.forecast.models.location.Address;

import java.util.ArrayList;

/**
 * Makes the forecast pager loop: once a swipe settles on a padding page (0 repeats the last
 * address, count + 1 the first), the pager jumps to the real page without animation. The selected
 * page is refreshed.
 */
public class PageChangeHandler implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ForecastPagerAdapter adapter;
    private ArrayList<Address> addresses;

    public PageChangeHandler(ViewPager viewPager, ForecastPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This runs for padding pages too, before the idle jump moves to the real page.
        adapter.updateFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = addresses.size();
        // Jumping only at IDLE lets the swipe settle first; with fewer than two addresses no wrap
        // is done. Example: with three addresses the pages are 0 to 4; idling on 0 jumps to 3 and
        // idling on 4 jumps to 1.
        if (state != ViewPager.SCROLL_STATE_IDLE || count < 2) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            // The jump is not animated, and the item change fires onPageSelected again, so the
            // real page is refreshed as well.
            viewPager.setCurrentItem(count, false);
        } else if (current == count + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
