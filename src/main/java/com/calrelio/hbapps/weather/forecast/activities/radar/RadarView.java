/*
 * Operations the radar presenter calls on its screen: new unit settings, arrow visibility, the
 * shown address and the URL to load. The same screen also receives layer choices and navigation
 * drawer callbacks.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar;

import com.calrelio.hbapps.weather.forecast.base.BaseView;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.models.AppSettings;
import com.calrelio.hbapps.weather.forecast.models.location.Address;

public interface RadarView extends RadarTypeListener, BaseView, NavigationDrawerFragment.NavigationCallbacks {
    void onSettingsChanged(AppSettings appSettings);

    void setNavigationButtonsVisible(boolean isVisible);

    void onAddressChanged(Address address);

    void loadRadarUrl(String url);
}
