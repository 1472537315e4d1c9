/*
 * Checks that MainActivity, started with one saved address, shows a visible toolbar and a pager
 * whose adapter holds at least two pages.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calrelio.hbapps.weather.forecast.custom.CustomViewPager;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithToolbarAndPager() {
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        MainActivity activity = startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        CustomViewPager pager = activity.findViewById(R.id.pager);
        assertNotNull(toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertNotNull(pager.getAdapter());
        // The check is a lower bound rather than an exact count, so one address is enough for it
        // to pass.
        assertTrue(pager.getAdapter().getCount() >= 2);
    }
}
