/*
 * Gives every page fragment its unit settings, request callbacks, and ad and toolbar helpers.
 * onCreate registers the fragment with the three static unit updaters and onDestroy removes it, so
 * a settings change calls back only into live pages; those callbacks route to empty hooks that
 * subclasses override. All network callbacks dismiss the one shared progress dialog, so subclasses
 * call super before their own handling. Detail pages call showOverPager and attachBottomBanner
 * from onCreateView to switch the host into detail mode and show the banner.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.AdHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.network.NetworkCallback;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.DistanceUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TemperatureUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TimeFormatUpdater;
import com.calrelio.hbapps.weather.forecast.weather.listeners.distance.DistanceUnitListener;
import com.calrelio.hbapps.weather.forecast.weather.listeners.temperature.TemperatureUnitListener;
import com.utility.UtilsLib;

/**
 * Shared fragment base: unit settings, request callbacks and the unit updaters. Temperature
 * changes reach updateTemperatureUnits, distance changes updatePrecipAndWind, time-format changes
 * updateSunTimes and the minute tick updateTimeLabel.
 */
public class BaseFragment extends Fragment implements NetworkCallback, Response.ErrorListener,
        TemperatureUnitListener, DistanceUnitListener {

    /**
     * The hosting MainActivity, or null in another activity (the drawer also sits in the radar).
     */
    protected MainActivity activity;
    /**
     * Set only by attachBottomBanner; pages that never call it keep null, which makes
     * onBannerAdLoaded do nothing.
     */
    private LinearLayout bannerLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Outside MainActivity the field stays null, and showOverPager dereferences it, so only
        // pages hosted by MainActivity may call that method.
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each registration is paired with an unregister call in onDestroy; without those, the
        // static updaters would keep calling a destroyed fragment.
        TemperatureUnitUpdater.register(this);
        DistanceUnitUpdater.register(this);
        TimeFormatUpdater.register(this);
    }

    @Override
    public void onDestroy() {
        TemperatureUnitUpdater.unregister(this);
        DistanceUnitUpdater.unregister(this);
        TimeFormatUpdater.unregister(this);
        super.onDestroy();
    }

    public boolean isFahrenheit() {
        // The setting is stored as text: only "true" (in any case) gives Fahrenheit, while a null
        // or any other value gives false, meaning Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    /**
     * True when times are shown in the 12-hour format ("hh:mm a").
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    @Override
    public void onTemperatureUnitChanged() {
        updateTemperatureUnits();
    }

    @Override
    public void onDistanceUnitChanged() {
        updatePrecipAndWind();
    }

    /**
     * The default hooks do nothing; a page overrides only those whose views show the changed unit.
     */
    public void updateTemperatureUnits() {
    }

    public void updatePrecipAndWind() {
    }

    public void updateSunTimes() {
    }

    public void updateTimeLabel() {
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {
        // Each callback only closes the shared dialog; overriding pages call super first so the
        // dialog closes even for request types they ignore.
        WeatherUtils.dismissProgressDialog();
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String error) {
        WeatherUtils.dismissProgressDialog();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WeatherUtils.dismissProgressDialog();
    }

    public void showError(String error) {
        UtilsLib.showToast(getContext(), error);
    }

    /**
     * Puts a detail page over the pager: the pager and its options hide behind the page's
     * background, the toolbar shows the back arrow and the title, and the location title is
     * locked. MainActivity's navigateBack / handleNavigationClick undo this.
     */
    protected void showOverPager(String title) {
        // A result of 0 means no background is set, and bg1 is used instead; hiding the pager with
        // GONE lets the detail page laid over it take its place.
        int background = activity.getBackgroundResId();
        activity.setBackgroundImage(background != 0 ? background : R.drawable.bg1);
        activity.getPager().setVisibility(View.GONE);
        activity.setToolbarIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_back));
        activity.setTitleText(title);
        activity.setLocationLocked(true);
    }

    /** The list pages' bottom banner: shown now if it has loaded, else when MainActivity says so. */
    protected void attachBottomBanner(View rootView) {
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        // The banner is one static AdView shared by all pages, and it counts as loaded once it is
        // visible.
        if (WeatherConstants.bottomBannerAd != null && WeatherConstants.bottomBannerAd.getVisibility() == View.VISIBLE) {
            onBannerAdLoaded();
        }
    }

    public void onBannerAdLoaded() {
        if (bannerLayout != null) {
            // addAdView pulls the shared view out of its previous parent, so the banner moves to
            // whichever page attached it last.
            AdHelper.addAdView(bannerLayout, WeatherConstants.bottomBannerAd);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }
}
