/*
 * Holds the saved address list, the index of the shown address and its coordinates, and combines
 * them with the stored radar type and unit settings into a radar URL for its view. The selection
 * methods (start, by name, next and previous) each settle addressIndex and then call
 * showSelectedAddress, which reloads the list, reads the coordinates and calls refreshRadar.
 * refreshRadar calls loadSettings first, so the view receives onSettingsChanged, then
 * loadRadarUrl, then onAddressChanged. Every view call is guarded, so after detachView the
 * presenter keeps its state but stops pushing updates.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar;

import android.content.Context;

import com.calrelio.hbapps.weather.forecast.base.BasePresenter;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarConfig;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.AppSettings;
import com.calrelio.hbapps.weather.forecast.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {
    private List<Address> addressList = new ArrayList<>();
    /**
     * Location key of the shown address. It comes from the constructor and is replaced from the
     * coordinates each time an address is shown.
     */
    private String currentLocationKey = "";
    /**
     * Stays 0 until an address is shown, so a refresh before then builds the URL for coordinates
     * 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int addressIndex = 0;
    private String temperatureUnit = "";
    private String distanceUnit = "";
    private AppSettings settings;
    private Context context;

    public RadarPresenter(Context context, String currentLocationKey) {
        this.currentLocationKey = currentLocationKey;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Rereads the unit settings each time. The URL is built even without a view, but it is only
     * delivered when one is attached.
     */
    public void refreshRadar() {
        loadSettings();

        String url = RadarConfig.buildRadarUrl(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null) {
            getView().loadRadarUrl(url);
        }
    }

    /**
     * With no key, the first address is shown. Otherwise the first address whose coordinate key
     * matches is shown. If none matches, or every lookup throws, nothing is shown and the index is
     * left unchanged.
     */
    public void selectCurrentAddress() {
        loadSettings();
        reloadAddressList();
        if (addressList == null) {
            return;
        }
        if (currentLocationKey == null || currentLocationKey.isEmpty()) {
            addressIndex = 0;
            showSelectedAddress();
        } else {
            int index = 0;
            for (Address address : addressList) {
                // check reference to preventing Null Pointer Exception
                if (address != null) {
                    try {
                        if (WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()).equals(currentLocationKey)) {
                            addressIndex = index;
                            showSelectedAddress();
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The index also advances for null entries, so it stays aligned with the list
                // positions.
                index++;
            }
        }
    }

    public void reloadAddressList() {
        addressList = ApplicationModules.getAddressList(context);
        if (getView() == null || addressList == null) {
            return;
        }
        // The arrows are shown only for two or more addresses; with 0 or 1 there is nothing to
        // switch to.
        if (addressList.size() > 1) {
            getView().setNavigationButtonsVisible(true);
        } else {
            getView().setNavigationButtonsVisible(false);
        }
    }

    /**
     * The index is clamped against the list held before the reload; for example, index 5 with 2
     * entries becomes 1. Any exception, such as an address without geometry, ends the method
     * silently.
     */
    public void showSelectedAddress() {
        try {
            if (!addressList.isEmpty()) {
                if (addressIndex >= addressList.size()) {
                    addressIndex = addressList.size() - 1;
                }
                addressList = ApplicationModules.getAddressList(context);
                Address address = addressList.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                currentLocationKey = WeatherUtils.getLocationKey(latitude, longitude);
                refreshRadar();
                if (getView() != null) {
                    getView().onAddressChanged(address);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The first saved address counts as home. Returns an empty string when there are no addresses.
     */
    public String getHomeAddress() {
        addressList = ApplicationModules.getAddressList(context);
        if (!addressList.isEmpty()) {
            return addressList.get(0).getFormatted_address();
        }
        return "";
    }

    /**
     * If no title matches, the index is unchanged and the previously selected address is shown
     * again.
     */
    public void selectAddressByName(String address) {
        reloadAddressList();
        if (addressList == null || address == null || getView() == null) {
            return;
        }
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address().equals(address)) {
                addressIndex = i;
                break;
            }
        }
        showSelectedAddress();
    }

    /**
     * Wraps around: with 3 addresses, index 2 goes to 0.
     */
    public void nextAddress() {
        addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty() || getView() == null) {
            return;
        }
        if (addressIndex < addressList.size() - 1) {
            addressIndex++;
        } else {
            addressIndex = 0;
        }
        showSelectedAddress();
    }

    /**
     * Wraps the other way: with 3 addresses, index 0 goes to 2.
     */
    public void previousAddress() {
        addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty() || getView() == null) {
            return;
        }
        if (addressIndex > 0) {
            addressIndex--;
        } else {
            addressIndex = addressList.size() - 1;
        }
        showSelectedAddress();
    }

    /**
     * Both preferences are stored as strings. Only a value that parses as true (a case-insensitive
     * "true") picks Fahrenheit or km/h; any other value gives Celsius and mph.
     */
    private void loadSettings() {
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) {
            distanceUnit = "Kmh";
        } else {
            distanceUnit = "Mph";
        }

        settings = new AppSettings(temperatureUnit, distanceUnit);

        if (getView() != null) {
            getView().onSettingsChanged(settings);
        }
    }
}
