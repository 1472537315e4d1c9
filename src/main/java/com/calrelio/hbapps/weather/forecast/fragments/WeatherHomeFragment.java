/*
 * Each instance shows the weather for one saved address, or an ad page when that address is
 * flagged as an ad view. refreshForAddress picks the page, shows any cached forecast from
 * ApplicationModules and calls loadWeatherData when the cache is stale. loadWeatherData either
 * reuses a cache newer than 15 minutes or sends a WeatherRequest, whose result comes back through
 * onRequestSuccess or onRequestError. showWeather fills every view and stores the forecast in
 * shared fields (weatherData, currently, today, hourlyData, dailyData, timezone, timeOffset),
 * which the unit-update methods, list builders and click handlers read later. The radar WebView is
 * tracked by the radarLoading and pendingRadarLoad flags and the page-finished state, and a
 * 10-second timeout task watches each load. onCreateView must run before refreshForAddress,
 * because bindViews looks up every view that the later methods use.
 */
package com.calrelio.hbapps.weather.forecast.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.adapters.BarChartAdapter;
import com.calrelio.hbapps.weather.forecast.adapters.DailyForecastAdapter;
import com.calrelio.hbapps.weather.forecast.adapters.HourlyForecastAdapter;
import com.calrelio.hbapps.weather.forecast.custom.MyValueFormatter;
import com.calrelio.hbapps.weather.forecast.custom.view.CircularSeekBar;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.Preference;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.AdHelper;
import com.calrelio.hbapps.weather.forecast.helpers.AppActions;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarConfig;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarTypeHelper;
import com.calrelio.hbapps.weather.forecast.models.BarChartItem;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.weather.Currently;
import com.calrelio.hbapps.weather.forecast.models.weather.DataDay;
import com.calrelio.hbapps.weather.forecast.models.weather.DataHour;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.network.WeatherRequest;
import com.calrelio.hbapps.weather.forecast.weather.AdConfig;
import com.calrelio.hbapps.weather.forecast.weather.DetailClick;
import com.calrelio.hbapps.weather.forecast.weather.OnItemClickListener;
import com.calrelio.hbapps.weather.forecast.weather.ItemTouchItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Shows the forecast for one address: current conditions, hourly and daily lists with charts, and
 * a radar map. For an address marked as an ad view it shows an ad page instead. Network results
 * arrive through onRequestSuccess and onRequestError.
 */
public class WeatherHomeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        DetailClick,
        OnItemClickListener,
        ItemTouchItem {

    private TextView sunriseTopText;

    private TextView sunsetTopText, minTempTopText, maxTempTopText;

    private TextView tempUnitText;

    private TextView currentTimeTopText;
    private TextView dateText, hourText, timeTypeText;

    /**
     * Package-private and looked up again on each showWeather call; its text switches between the
     * snow and rain chance labels.
     */
    TextView precipProbabilityLabel;

    /**
     * The root view of this fragment.
     */
    private View rootView;

    /**
     * The VerticalScrollView which holds the current forecast
     */
    private ScrollView scrollWeather, scrollAds;
    private RecyclerView hourRecycler;
    private ImageView weatherIcon;
    private CircularSeekBar sunProgress;
    /**
     * RecyclerView which holds the daily forecast views
     */
    private RecyclerView dayRecycler;
    private ImageView switchMapButton, shareButton, rateButton, precipIcon;
    private LinearLayout nativeHomeAdLayout;
    private RelativeLayout adsLayout;
    private LinearLayout adsTwoLayout;
    private LinearLayout homeWeatherLayout;
    private LinearLayout locationLayout;
    /**
     * A Webview to display the map for current forecasct
     */
    private WebView radarWebView;
    private LinearLayout radarAddressLayout;
    private LinearLayout mapBgLayout;
    private ImageView fakeRadarImage;
    private ProgressBar radarProgressBar;

    private ImageView radarAddressButton;
    private TextView radarOverlayText;
    private LineChart hourlyChart;
    private RecyclerView dailyChartRecycler;
    private HourlyForecastAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    private TextView summaryText, temperatureText, apparentTempText, maxTempText, minTempText, humidityText, tempTypeText,
            humidityBottomText, precipitationText, precipProbabilityText, cloudCoverText, uvIndexText, windText, windSpeedText,
            speedText, pressureText, dewPointText, sunriseText, sunsetText;
    private TextView windSpeedTopText;
    /**
     * Replaced by the "Address" argument in onCreateView and again by each refreshForAddress call;
     * the empty Address only covers the time before either runs.
     */
    private Address currentAddress = new Address();

    /**
     * The currently object which holds    information
     */
    private Currently currently = new Currently();

    /**
     * Set by showWeather to the first daily entry; updateTemperatureUnits reads its min and max
     * again when the unit changes.
     */
    private DataDay today = new DataDay();

    /**
     * showWeather replaces this list; setupHourlyList takes its first 25 entries, and the two
     * "more" buttons open only when it is non-empty.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();

    private ArrayList<DataDay> dailyData = new ArrayList<>();

    /**
     * Stays null until showWeather runs; updateSunTimes does nothing while it is null.
     */
    private String timezone;

    /**
     * The forecast shown last, or null if none has been shown; loadWeatherData shows a fresh cache
     * only while this is null, and loadRadarMap needs it to be set.
     */
    private WeatherEntity weatherData;

    /**
     * Created in onCreateView with this fragment as its callback target, so results arrive in
     * onRequestSuccess and onRequestError.
     */
    private WeatherRequest weatherRequest;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set to true in onDestroy.
     */
    private boolean destroyed = false;
    /**
     * True from the start of loadRadarMap until the page finishes, the timeout task gives up, or a
     * hidden page or onDestroy tears the WebView down.
     */
    private boolean radarLoading = false;

    /**
     * Created lazily by scheduleRadarTimeout or onPageFinished; a Handler built without a Looper
     * binds to the looper of the calling thread.
     */
    private Handler handler;
    private LinearLayout nativeAdLayout;
    private LinearLayout bottomAdLayout;
    private LinearLayout nativeBottomAdLayout;
    /**
     * Milliseconds added to UTC epoch times before formatting; showWeather derives it from the
     * forecast offset in hours, e.g. "-4" gives -14,400,000 and "5.5" gives 19,800,000.
     */
    private int timeOffset = 0;

    /**
     * Set only in bindViews, on API 19 (KitKat); while set, neither showWeather nor
     * setUserVisibleHint loads the radar map.
     */
    boolean radarDisabled = false;
    /**
     * Set only through refreshForAddress; when true, showWeather writes the forecast and the
     * offset to preferences, and a hidden page keeps its radar.
     */
    private boolean isFirstAddress;
    /**
     * Set by onPageFinished; while true, showWeather does not load the radar again, and
     * setUserVisibleHint does not reload it.
     */
    private boolean pageLoaded;

    /**
     * Gives up on the radar map and shows the placeholder image when the page has not finished loading in time.
     */
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Both flags are checked, so a page that has already finished, or a load already torn
            // down elsewhere, is left alone when the task fires late.
            if (!pageLoaded && radarLoading) {
                if (radarWebView != null) {
                    radarLoading = false;
                    pageLoaded = false;
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    radarWebView.destroy();
                    fakeRadarImage.setVisibility(View.VISIBLE);
                    radarProgressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Stores the address, which must be Serializable, and the "Load" flag in the arguments. The
     * isFirstAddress field itself is set by refreshForAddress.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean load) {
        WeatherHomeFragment frag = new WeatherHomeFragment();
        Bundle data = new Bundle();
        data.putBoolean("Load", load);
        data.putSerializable("Address", address);
        frag.setArguments(data);
        return frag;
    }

    /**
     * Static, so all instances share these texts; each onCreateView overwrites them with the
     * localized strings, and showWeather reads them for the precipitation label.
     */
    public static String chanceRainText = "Chance of Rain", chanceSnowText = "Chance of Snow";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before bindViews, because every lookup in bindViews goes
        // through it.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        // With more than three saved addresses the activity's banner ad is hidden; e.g. four
        // addresses give GONE, while a null list or three or fewer give VISIBLE.
        if ((Preference.getAddressList(getContext()) != null) && (Preference.getAddressList(getContext()).size() > 3)) {
            activity.getAdView().setVisibility(View.GONE);
        } else {
            activity.getAdView().setVisibility(View.VISIBLE);
        }

        // Requires arguments holding an "Address" entry, as newInstance stores them; without
        // arguments getArguments returns null and this line throws.
        currentAddress = (Address) getArguments().getSerializable("Address");
        weatherRequest = new WeatherRequest(this);
        TextView rainChanceLabel = rootView.findViewById(R.id.tvRainChanceExplain);
        TextView snowChanceLabel = rootView.findViewById(R.id.tvSnowChanceExplain);
        // Any "{rain}" or "{snow}" token is removed, so the labels and the shared static texts
        // carry no placeholder.
        chanceRainText = getString(R.string.ChanceRain);
        chanceSnowText = getString(R.string.ChanceSnow);
        if (chanceRainText != null && rainChanceLabel != null) {
            chanceRainText = chanceRainText.replace("{rain}", "");
            rainChanceLabel.setText(chanceRainText);
        }
        if (chanceSnowText != null && snowChanceLabel != null) {
            chanceSnowText = chanceSnowText.replace("{snow}", "");
            snowChanceLabel.setText(chanceSnowText);
        }
        return rootView;
    }

    /**
     * Needs the views from onCreateView, since both branches change layout visibility and scroll
     * positions. On the weather page it shows the cached forecast at once and decides whether a
     * network load is needed.
     */
    public void refreshForAddress(Address address, boolean isFirstAddress) {
        currentAddress = address;
        this.isFirstAddress = isFirstAddress;
        boolean isAdPage = currentAddress.isAdView();
        // The assert only checks when assertions are enabled; otherwise a null activity fails at
        // the next call that uses it.
        assert activity != null;
        if ((Preference.getAddressList(getContext()) != null) && (Preference.getAddressList(getContext()).size() > 3)) {
            activity.getAdView().setVisibility(View.GONE);
        } else {
            activity.getAdView().setVisibility(View.VISIBLE);
        }
        // A current-location entry with no name gets the localized "current location" text. The
        // text is written into the Address object itself, so later readers see it too.
        if ((currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) && currentAddress.isCurrentAddress) {
            currentAddress.setFormatted_address(getString(R.string.txt_current_location));
        }
        activity.setTitleText(currentAddress.getFormatted_address());
        if (isAdPage) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // Each ad container is shown or hidden according to its AdConfig flag.
            setLayoutVisible(adsTwoLayout, AdConfig.adsTwoVisible);
            setLayoutVisible(nativeHomeAdLayout, AdConfig.nativeHomeVisible);
            scrollAds.fullScroll(ScrollView.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            scrollWeather.fullScroll(ScrollView.FOCUS_UP);
            // An address without geometry shows nothing and starts no load. The coordinates are
            // turned into strings with String.valueOf, the same way onRequestSuccess builds them,
            // so the cache lookup and the cache save use matching keys.
            if (currentAddress != null && currentAddress.getGeometry() != null) {
                String latitude = String.valueOf(currentAddress.getGeometry().getLocation().getLat());
                String longitude = String.valueOf(currentAddress.getGeometry().getLocation().getLng());

                WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), latitude, longitude);
                if (weatherEntity != null) {
                    // The background follows the cached icon before showWeather runs, so the page
                    // never keeps an earlier address's background.
                    activity.setHomeBackground(WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                    // Cached data older than 30 minutes (1,800,000 ms) triggers a network load.
                    // The cached forecast is still shown at once below. The request is
                    // asynchronous, so the fresh result replaces it later through onRequestSuccess.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 30 * 60 * 1000) {
                        loadWeatherData();
                    }
                    showWeather(weatherEntity);
                } else {
                    // With no cache at all, a network load is the only way to fill the page.
                    loadWeatherData();
                }
            }
        }
    }

    /**
     * AdHelper shows or hides each container according to its AdConfig flag; on a weather page
     * only the bottom ad container is updated.
     */
    public void updateAdLayout() {
        if (currentAddress.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showAd(nativeHomeAdLayout, AdConfig.nativeAdEnabled);
            AdHelper.showAd(adsTwoLayout, AdConfig.bottomAdEnabled);
            scrollAds.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdHelper.showAd(bottomAdLayout, AdConfig.bottomAdEnabled);
        }
    }

    private void setLayoutVisible(LinearLayout viewLayout, boolean visible) {
        if (visible) {
            viewLayout.setVisibility(View.VISIBLE);
        } else {
            viewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without coordinates there is nothing to request, so the method returns quietly and leaves
     * the spinner state as it is.
     */
    private void loadWeatherData() {
        if (currentAddress == null || currentAddress.getGeometry() == null || currentAddress.getGeometry().getLocation() == null)
            return;
        double longitude = currentAddress.getGeometry().getLocation().getLng();
        double latitude = currentAddress.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);

        try {

            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), latitude, longitude);
            // A cache younger than 15 minutes (900,000 ms) is reused with no network call.
            // refreshForAddress only calls this when the cache is over 30 minutes old, so this
            // branch mainly serves pull-to-refresh: a refresh 10 minutes after the last save just
            // stops the spinner.
            if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // A forecast already on screen is left as it is; the cache is shown only if
                // nothing has been shown yet.
                if (this.weatherData == null) {
                    showWeather(weatherEntity);
                }
                swipeRefresh.setRefreshing(false);
                activity.setLoaded(true);
            } else {

                // The progress dialog stays until onRequestSuccess or onRequestError dismisses it.
                if (WeatherUtils.isNetworkAvailable(getContext())) {
                    WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    weatherRequest.requestWeather(latitude, longitude, 0L);
                } else {
                    // With no network, the default background is set, the spinner stops and a
                    // toast appears; no error callback runs.
                    activity.setHomeBackground(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception e) {
            // Reported as a failed request: the spinner and progress stop and the error shows.
            DebugLog.loge(e);
            // The code -1 is not -101, so onRequestError also switches to the default background.
            onRequestError(RequestType.WEATHER_REQUEST, -1,
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }

    @Override
    public void onRefresh() {
        // loadWeatherData may stop the spinner again at once when the cache is fresh.
        // setLoaded(true) runs right away, before any network result arrives.
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        activity.setLoaded(true);
    }

    /*
     * Find all the views which will be quired later
     */
    public void bindViews() {
        // Tapping the location row opens the activity's location picker.
        locationLayout = rootView.findViewById(R.id.ll_click_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openLocationPicker();
            }
        });


        nativeHomeAdLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = rootView.findViewById(R.id.ll_native_adview);
        bottomAdLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeBottomAdLayout = rootView.findViewById(R.id.ll_native_adview_bottom);

        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);

        adsLayout = rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);

        // This WebView is not added to any layout; loadRadarMap destroys it and attaches a new one
        // to radarAddressLayout.
        radarWebView = new WebView(getContext());
        radarAddressLayout = rootView.findViewById(R.id.web_radar_address);
        mapBgLayout = rootView.findViewById(R.id.ll_bg_map);
        // Only on API 19 is the map area hidden and radar loading switched off for this fragment's
        // lifetime.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mapBgLayout.setVisibility(View.GONE);
            radarDisabled = true;
        }
        fakeRadarImage = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgressBar = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        scrollWeather = rootView.findViewById(R.id.scrollWeather);
        scrollAds = rootView.findViewById(R.id.scroll_page_ads);
        assert this.activity != null;
        timeTypeText = rootView.findViewById(R.id.tv_type_time);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        tempTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        windText = rootView.findViewById(R.id.tvWind);
        speedText = rootView.findViewById(R.id.tvSpeed);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        humidityBottomText = rootView.findViewById(R.id.tvHumidity_bot);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityText = rootView.findViewById(R.id.tvPreciProbability);
        apparentTempText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        switchMapButton = rootView.findViewById(R.id.switch_map_type);
        TextView dewPointLabel = rootView.findViewById(R.id.lbDewPoint);
        dewPointLabel.setText(getContext().getString(R.string.DewPoint) + ":");
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHourButton = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayButton = rootView.findViewById(R.id.llMoreDay);
        sunriseTopText = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = rootView.findViewById(R.id.max_temp_top);
        tempUnitText = rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeTopText = rootView.findViewById(R.id.current_time_top);
        sunProgress = rootView.findViewById(R.id.sun_progress);
        windSpeedTopText = rootView.findViewById(R.id.wind_speed);
        final FrameLayout layout = rootView.findViewById(R.id.layout_parent);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // Makes the parent layout square once its width is known
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = layout.getViewTreeObserver();
                // The listener removes itself first, because the setLayoutParams below triggers
                // another layout pass that would otherwise call it again.
                obs.removeGlobalOnLayoutListener(this);
                int width = layout.getMeasuredWidth();
                int height = layout.getMeasuredHeight();
                // The cast requires the parent of layout_parent to be a LinearLayout. The height
                // is set equal to the measured width, e.g. a width of 1080 px gives a height of
                // 1080 px.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.height = width;
                layout.setLayoutParams(params);
            }
        });
        // The ad containers start hidden; updateAdLayout may show the bottom one later.
        nativeAdLayout.setVisibility(View.GONE);
        nativeBottomAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        radarProgressBar.setVisibility(View.GONE);
        radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);
        moreHourButton.setOnClickListener(this);
        moreDayButton.setOnClickListener(this);
        // These views all route to onClick below, which acts only on the two "more" buttons and
        // the two radar views.
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollAds.fullScroll(ScrollView.FOCUS_UP);
        // A view keeps only its last touch listener, so showWeather later replaces this one with a
        // listener that passes true.
        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Pull-to-refresh is enabled only when the page is scrolled to the very top (scrollY 0),
        // so a downward swipe in the middle of the page scrolls instead of refreshing.
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollWeather.getScrollY() == 0) swipeRefresh.setEnabled(true);
                else swipeRefresh.setEnabled(false);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppActions.shareApp(getActivity());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppActions.rateApp(getContext());
            }
        });

    }

    /**
     * Chart margins are 16 dp with the 12-hour format and 7 dp otherwise.
     */
    public void resizeHourlyChart() {
        // Called from drawHourlyChart on every draw; the chart's layout params must be
        // LinearLayout params.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) hourlyChart.getLayoutParams());
        if (is12HourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }

    /*
     * Called when a request has succeeded.
     */
    @Override
    public void onRequestSuccess(RequestType requestType, String result, String tag) {
        // The dialog and spinner are dismissed for every request type; the forecast handling below
        // runs only for WEATHER_REQUEST, and the base class is notified last.
        Log.e(this.getClass().getSimpleName(), "onSuccess: " + currentAddress.getFormatted_address());
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setRequesting(false);
            // A result that fails to parse returns null: nothing is shown or saved, but the page
            // is still marked loaded.
            WeatherEntity forecast = WeatherUtils.parseWeatherData(result);
            if (forecast != null) {
                forecast.setAddressFormatted(currentAddress.getFormatted_address());
                // The save time is set now, so the 15- and 30-minute freshness checks count from
                // when the result arrived.
                forecast.setUpdatedTime(System.currentTimeMillis());
                showWeather(forecast);
                if (currentAddress != null) {
                    // getGeometry is dereferenced with no null check, which relies on the request
                    // coming from loadWeatherData, since that method returns early when the
                    // address has no geometry.
                    String latitude = String.valueOf(currentAddress.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(currentAddress.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(getContext(), latitude, longitude, forecast);
                }
                // Widgets are refreshed after the save, so they can read the new forecast.
                WeatherUtils.refreshWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            activity.setLoaded(true);
        }
        super.onRequestSuccess(requestType, result, tag);
    }

    /**
     * Updates all of the views with the forecast information.
     *
     * @param forecast The forecast object which is used to update the UI.
     */
    private void showWeather(WeatherEntity forecast) {
        // Runs before the null check below. For the first address, the given forecast is
        // saved under KEY_ADD_DATABASE_WEATHER.
        if (isFirstAddress) {
            PreferenceHelper.saveObjectSPR(forecast, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (forecast != null) {

            DebugLog.loge("updateUI");
            // weatherData is assigned first, because the sun progress and loadRadarMap further
            // down read it.
            weatherData = forecast;
            try {
                // The offset string is in hours and becomes milliseconds, e.g. "2" gives
                // 7,200,000. A string that cannot be parsed keeps the previous value, which starts
                // at 0.
                timeOffset = (int) (Float.parseFloat(forecast.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            scrollWeather.fullScroll(ScrollView.FOCUS_UP);
            scrollAds.fullScroll(ScrollView.FOCUS_UP);
            currently = forecast.getCurrently();
            timezone = forecast.getTimezone();

            if (isFirstAddress) {
                // For the first address, the device's own UTC offset replaces
                // the forecast's offset. That offset includes daylight saving when it is in effect
                // now. It is saved under KEY_HOME_ADDRESS_OFFSET. Example: a device on UTC+1
                // during summer time gives 3,600,000 + 3,600,000 = 7,200,000 ms.
                int deviceOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    deviceOffset += TimeZone.getDefault().getDSTSavings();
                }
                if (timeOffset != deviceOffset) {
                    timeOffset = deviceOffset;
                }
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
            }
            // Forecast times are epoch seconds, so they are multiplied by 1000 for the millisecond
            // formatter; the date label is the short weekday followed by the date.
            dateText.setText(
                    com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatLocalized(currently.getTime() * 1000, timeOffset, "EEE", getContext())
                            + " " + com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatDate(currently.getTime() * 1000, timeOffset, getContext()));
            hourText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
            currentTimeTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
            summaryText.setSelected(true);
            // dailyData.get(0) requires at least one day in the forecast; an empty daily list
            // throws here.
            hourlyData = forecast.getHourly().getData();
            dailyData = forecast.getDaily().getData();
            today = dailyData.get(0);
            // In the 12-hour form dots are removed from the AM/PM marker, e.g. "a.m." becomes
            // "am", and the top labels are then upper-cased to "AM".
            if (!is12HourFormat()) {
                sunriseText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
                sunriseTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", ""));
                sunriseTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", "").toUpperCase());
                sunsetTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(forecast.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", "").toUpperCase());
            }
            // This overwrites the forecast time set on currentTimeTopText above with the device's
            // current time, shifted by timeOffset.
            updateTimeLabel();
            // Raw temperatures are shown as they are on the Fahrenheit branch and converted on the
            // Celsius branch, so the forecast holds Fahrenheit values.
            if (isFahrenheit()) {
                String tempUnit = "°" + getContext().getString(R.string.F);
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                tempUnitText.setText(tempUnit);
                minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
                maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
            } else {
                String tempUnit = "°" + getContext().getString(R.string.C);
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                tempUnitText.setText(tempUnit);
                minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "°");
                maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "°");
            }
            // Wind speed unit preference: 0 (the default) is km/h, 1 shows the raw value as mph,
            // and any other value shows m/s.
            int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
            if (windSpeedUnit == 0) {
                windSpeedText.setText((Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_km));
                windSpeedTopText.setText((Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_km));
            } else if (windSpeedUnit == 1) {
                windSpeedText.setText((Math.round(currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
                windSpeedTopText.setText((Math.round(currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
            } else {
                windSpeedText.setText((Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
                windSpeedTopText.setText((Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            }
            // Cloud cover and humidity are fractions, e.g. 0.63 is shown as "63%".
            cloudCoverText.setText((Math.round(currently.getCloudCover() * 100)) + "%");
            weatherIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            humidityText.setText((Math.round(currently.getHumidity() * 100)) + "%");
            humidityBottomText.setText((Math.round(currently.getHumidity() * 100)) + "%");
            // Pressure unit preference defaults to 1, which shows the raw value rounded as hPa; 0
            // is mmHg, 2 is atm and 3 is mbar. Any other value leaves the previous text.
            int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
            if (pressureUnit == 0) {
                pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
            } else if (pressureUnit == 1) {
                pressureText.setText(Math.round(today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
            } else if (pressureUnit == 2) {
                pressureText.setText(WeatherUtils.toAtm(today.getPressure()) + " " + getContext().getString(R.string.atm_str));
            } else if (pressureUnit == 3) {
                pressureText.setText(WeatherUtils.toMbar(today.getPressure()) + " " + getContext().getString(R.string.mbar_str));
            }
            if (isFahrenheit()) {
                apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            } else {
                apparentTempText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
                dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            }
            // Unit 0 (the default) shows millimetres with up to six decimals and no trailing
            // zeros; any other unit shows the raw value in inches with exactly four decimals,
            // using the default locale's decimal separator.
            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
            if (precipitationUnit == 0) {
                DecimalFormat decimalFormat = new DecimalFormat("#.######");
                precipitationText.setText(decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
            } else {
                precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
            }
            precipProbabilityText.setText((Math.round(currently.getPrecipProbability() * 100)) + "%");
            uvIndexText.setText(currently.getUvIndex() + "");
            // The snow label is chosen when the precipitation type is "snow" in any letter case; a
            // null or any other type gets the rain label. If setting the text fails, the generic
            // probability string is used.
            precipProbabilityLabel = rootView.findViewById(R.id.lbPreciProbability);
            try {
                if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {
                    precipProbabilityLabel.setText(chanceSnowText);
                } else {
                    precipProbabilityLabel.setText(chanceRainText);

                }
            } catch (Exception e) {
                if (precipProbabilityLabel != null) {
                    precipProbabilityLabel.setText(R.string.precip_probability_str);
                }
            }
            // Both lists and their charts are rebuilt from the new data on each call.
            setupHourlyList();
            setupDailyList();
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            WeatherUtils.getWindDirection(currently.getWindBearing(), getContext());
            precipIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            activity.setHomeBackground(WeatherUtils.getBackgroundResource(currently.getIcon()));
            // Only the last touch listener set on a view is kept, so the one below, which passes
            // true, is the one in effect after this method runs.
            scrollWeather.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    swipeRefresh.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
            scrollWeather.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    swipeRefresh.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // Uses the same top-of-page rule as the scroll listener added in bindViews.
            scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scrollWeather.getScrollY() == 0) swipeRefresh.setEnabled(true);
                    else swipeRefresh.setEnabled(false);
                }
            });

            // Sun position as a percentage of the time between sunrise and sunset
            DataDay today = dailyData.get(0);
            int daySpan = (int) (today.getSunsetTime() - today.getSunriseTime());
            // Sun progress as a percentage of daylight. Times are in seconds. Example: sunrise
            // 06:00 and sunset 18:00 give a daySpan of 43,200. At 09:00, 10,800 × 100 / 43,200 =
            // 25. A day without sun times (the sun neither rises nor sets) has a zero daySpan and
            // divides by 1. Values before sunrise or after sunset fall outside 0..100 and are
            // clamped below.
            int sunPercent = (int) ((weatherData.getCurrently().getTime() - today.getSunriseTime()) * 100 / Math.max(1, daySpan));
            sunProgress.setMax(100);
            if (sunPercent >= 0 && sunPercent <= 100) {
                sunProgress.setProgress(sunPercent);
            } else {
                if (sunPercent > 100) {
                    sunProgress.setProgress(100);
                }
                if (sunPercent < 0) {
                    sunProgress.setProgress(0);
                }
            }
            // The radar loads once per fragment; after a page has finished, later forecasts do not
            // reload it. Any exception from the load is only printed.
            if (!pageLoaded) {

                try {
                    if (!radarDisabled) {
                        loadRadarMap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs both a network connection and a shown forecast; otherwise it only logs. The
     * coordinates come from the forecast strings, not from the address, and a string that cannot
     * be parsed throws to the caller.
     */
    public void loadRadarMap() {
        if (UtilsLib.isNetworkConnect(getContext()) && weatherData != null) {
            Log.d("showRadarMap", "showRadarMap");

            double lat = Double.parseDouble(weatherData.getLatitude());
            double lng = Double.parseDouble(weatherData.getLongitude());
            radarLoading = true;
            // The 10-second timeout is scheduled before the WebView is built, so a load that never
            // finishes still hands the area back to the placeholder image.
            scheduleRadarTimeout();
            String radarSite = "";

            // The URL depends on the radar type saved in preferences.
            String url = RadarConfig.buildRadarUrl(PreferenceHelper.getRadarType(getContext()), lat, lng, null);
            // Every load builds a new WebView and puts it in place of whatever radarAddressLayout
            // held; the one it replaces is stopped and destroyed.
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.destroy();
            }
            radarWebView = null;
            radarWebView = new WebView(getContext());
            radarAddressLayout.removeAllViews();
            radarAddressLayout.addView(radarWebView);
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The placeholder image stays visible until onPageFinished hides it.
            fakeRadarImage.setVisibility(View.VISIBLE);
            // In offline mode the built string is loaded as HTML content rather than fetched as an
            // address.
            if (RadarConfig.offlineMode) {
                radarWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
                radarWebView.getSettings().setAppCacheEnabled(true);
            } else {
                radarWebView.loadUrl(url);
                radarWebView.getSettings().setBuiltInZoomControls(true);
                radarWebView.getSettings().setSupportZoom(true);
                radarWebView.getSettings().setAllowContentAccess(true);
            }
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    DebugLog.loge(progress + "%");
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    radarProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pageLoaded = true;
                    radarLoading = false;
                    fakeRadarImage.setVisibility(View.GONE);
                    if (radarProgressBar != null) {
                        radarProgressBar.setVisibility(View.GONE);
                    }
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(radarTimeoutTask);
                }
            });
        } else {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherData);
        }
    }

    /**
     * Any pending timeout is removed before a new one is posted, so at most one timeout task is
     * queued at any time; 10,000 ms is 10 seconds.
     */
    private void scheduleRadarTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(radarTimeoutTask);
        handler.postDelayed(radarTimeoutTask, 10000);
    }

    /**
     * Builds one bar per day from that day's temperature spread. In Celsius, min and max are
     * truncated before subtracting, e.g. 12.7 and 21.9 give 12 and 21, a difference of 9. In
     * Fahrenheit the raw values are subtracted and the difference is then truncated.
     */
    public void buildDailyBarChart() {
        if (weatherData == null || weatherData.getDaily() == null || weatherData.getDaily().getData().isEmpty())
            return;
        ArrayList<BarChartItem> barItems = new ArrayList<>();
        double max = 0;
        double min = 0;
        int difference = 0;
        int maxValue = 0;
        for (DataDay day : weatherData.getDaily()
                .getData()) {
            if (isFahrenheit()) {
                max = day.getTemperatureMax();
                min = day.getTemperatureMin();
            } else {
                min = (int) WeatherUtils.toCelsius(day.getTemperatureMin());
                max = (int) WeatherUtils.toCelsius(day.getTemperatureMax());
            }
            difference = (int) Math.abs(max - min);
            maxValue = maxValue < difference ? difference : maxValue;
            barItems.add(new BarChartItem(difference, (int) min, (int) max));
        }
        // Every item gets the largest spread as its maximum, so all bars share one scale; e.g.
        // spreads of 9, 5 and 12 give each item a progressMax of 12.
        for (int i = 0; i < barItems.size(); i++) {
            barItems.get(i).progressMax = maxValue;
        }
        setDailyBarData(barItems);
    }

    public void setDailyBarData(ArrayList<BarChartItem> itemSet) {
        BarChartAdapter adapter = new BarChartAdapter(getContext(), itemSet);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(linearLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up the list is at least 56 dp per day wide, e.g. 8 days give 448 dp.
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Collects the rounded hourly temperatures in the selected unit and draws them in the hourly chart.
     */
    public void buildHourlyValues(ArrayList<DataHour> data) {
        ArrayList<Integer> values = new ArrayList<>();
        for (DataHour hour : data) {
            // Fahrenheit values are rounded directly; Celsius values are converted from the raw
            // temperature and then rounded, e.g. 50°F gives 10.
            int fahrenheit = (int) Math.round(hour.getTemperature());
            values.add(isFahrenheit() ? fahrenheit : (int) Math.round(WeatherUtils.toCelsius(hour.getTemperature())));

        }
        drawHourlyChart(values);
    }

    /**
     * Pads the axis 5 below the lowest value and 2 above the highest, e.g. values from 12 to 20
     * give an axis from 7 to 22. The copy is sorted so the caller's order, which the chart needs,
     * stays intact. An empty list leaves the axis unchanged.
     */
    private void setAxisRange(ArrayList<Integer> valueList, YAxis axis) {
        ArrayList<Integer> sortedValues = new ArrayList<>(valueList);
        Collections.sort(sortedValues);
        if (!sortedValues.isEmpty()) {
            int minVal = sortedValues.get(0) - 5;
            int maxVal = sortedValues.get(sortedValues.size() - 1) + 2;
            axis.setAxisMaximum(maxVal);
            axis.setAxisMinimum(minVal);
        }
    }

    public void drawHourlyChart(ArrayList<Integer> values) {
        Log.d("initChartHourly", values.size() + "");
        // Nothing is drawn when the chart is missing or the list is empty; every touch and zoom
        // gesture is turned off, so the chart only displays values.
        if (hourlyChart == null || values.isEmpty())
            return;
        resizeHourlyChart();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // In right-to-left layouts the values are reversed, e.g. [10, 11, 12] becomes [12, 11,
        // 10], so the chart runs the same way as the hourly list, which is scrolled to its right
        // end.
        if (isRtlLayout()) {
            ArrayList<Integer> reversed = new ArrayList<>();
            for (int i = values.size() - 1; i >= 0; i--) {
                reversed.add(values.get(i));
            }
            setHourlyLineData(reversed);
        } else
            setHourlyLineData(values);
        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMaximum(0);
        hourlyChart.getXAxis().setEnabled(false);

    }

    /**
     * Each value becomes an entry whose x is its index. When the chart already holds a data set,
     * only its entries are replaced; the styling below is applied once, when the first data set is
     * created.
     */
    public void setHourlyLineData(ArrayList<Integer> values) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(values, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            entries.add(new Entry(i, values.get(i).intValue(), null));
        }
        LineDataSet dataSet;
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            dataSet = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            dataSet = new LineDataSet(entries, "");

            dataSet.setDrawCircles(false);

            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new MyValueFormatter(getContext()));

            // set the filled area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            // set data
            hourlyChart.setData(data);
        }


        // The chart is redrawn on both paths, whether the data set was created or only updated.
        hourlyChart.invalidate();

    }

    /**
     * Sets up the list layout which holds the hourly forecasts
     */
    public void setupHourlyList() {
        // Exactly the first 25 hours are taken (indexes 0 to 24). A forecast with fewer hours
        // throws inside this try; the error is only logged and the list and chart keep their old
        // contents.
        try {
            ArrayList<DataHour> hourList = new ArrayList<DataHour>();
            for (int i = 0; i < 25; i++) {
                hourList.add(hourlyData.get(i));
            }
            hourlyAdapter = new HourlyForecastAdapter(getContext(), hourList, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager llmHour = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(llmHour);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);
            buildHourlyValues(hourList);
            // On API 24 and up the minimum width is 60 dp per hour in the 12-hour format and 50 dp
            // otherwise, e.g. 25 × 60 = 1500 dp or 25 × 50 = 1250 dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourRecycler.setMinimumWidth(hourList.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                } else {
                    hourRecycler.setMinimumWidth(hourList.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView hourScrollView = rootView.findViewById(R.id.scroll_view24_hour);
            // In right-to-left layouts the scroll to the right edge is posted 100 ms later, after
            // layout has run, so the earliest hour is in view; any failure is ignored.
            if (isRtlLayout()) {
                hourScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hourScrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs the fragment to be attached, since getContext supplies the configuration.
     */
    public boolean isRtlLayout() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Sets up the list layout which holds the daily forecasts
     */
    public void setupDailyList() {
        // The daily adapter is given the timezone string, not timeOffset. The bar chart is rebuilt
        // right after, from weatherData.
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager llmDay = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(llmDay);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);

            buildDailyBarChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView dayScrollView = rootView.findViewById(R.id.scroll_view7_day);
            // Uses the same delayed right-edge scroll as the hourly list, for the daily row.
            if (isRtlLayout()) {
                dayScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dayScrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);

            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void updateTemperatureUnits() {
        // Rewrites every temperature text from the stored currently and today objects without a
        // new request, including the bottom min and max texts, which showWeather does not set.
        // Before any forecast arrives these are the default-constructed objects.
        super.updateTemperatureUnits();
        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            tempTypeText.setText("F");
            tempUnitText.setText("°" + getContext().getString(R.string.F));
            minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
            maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
        } else {
            apparentTempText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            tempTypeText.setText("C");
            tempUnitText.setText("°" + getContext().getString(R.string.C));
            minTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "°");
            maxTempTopText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "°");
            // In Celsius, values from 1 to 9 get a leading zero, e.g. 7 becomes "07"; zero,
            // negative values and values of 10 or more are shown as they are. Fahrenheit values
            // are never padded.
            if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 && Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            } else
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
        }
        // The lists and charts are rebuilt because their items and chart values depend on the unit
        // as well.
        setupHourlyList();

        setupDailyList();
    }

    @Override
    public void updatePrecipAndWind() {
        super.updatePrecipAndWind();
        // Precipitation uses the same unit preference as showWeather; the inch branch appends the
        // raw double as Java prints it, e.g. 0.0123 gives "0.0123".
        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (precipitationUnit == 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            precipitationText.setText(decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationText.setText(currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }
        // Same wind rule as showWeather: 0 is km/h, 1 is mph and any other value is m/s.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windSpeedUnit == 0) {
            windSpeedText.setText((Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText((Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            windSpeedText.setText((Math.round(currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText((Math.round(currently.getWindSpeed())) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText((Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText((Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
    }

    @Override
    public void updateSunTimes() {
        super.updateSunTimes();
        // timezone is set only by showWeather, together with weatherData, so weatherData is
        // non-null inside this block.
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                sunsetText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a"));
            }
            updateTimeLabel();
            setupHourlyList();
        }
    }

    /*
     * Called when a request has failed.
     */
    @Override
    public void onRequestError(RequestType requestType, int errorCode, String error) {
        // The dialog and spinner stop for every request type; only a weather request also clears
        // the requesting flag and marks the page loaded.
        WeatherUtils.dismissProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(this.getClass().getSimpleName(), "onError: " + currentAddress.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setRequesting(false);
            activity.setLoaded(true);
            // An error code of -101 keeps the current background; any other code switches to the
            // default bg1.
            if (errorCode != -101) {
                activity.setHomeBackground(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            // An empty message shows no error dialog.
            if (!error.isEmpty())
                showError(error);
        }
        super.onRequestError(requestType, errorCode, error);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley error always resets the background and stops the spinner.
        super.onErrorResponse(error);
        activity.setHomeBackground(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    /*
     * Implements the View.OnClickListener interface, this method is
     * called when one of the views is clicked
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreHour:
                // The full hourly list, the timezone, the offset and the address name travel in
                // the bundle. The navigation drawer stays locked closed while the detail screen is
                // shown, which needs NavigationDrawerFragment's static drawer to be set.
                if (hourlyData.size() != 0) {
                    activity.hourlyFragment = new HourlyFragment();
                    Bundle data = new Bundle();
                    data.putSerializable("KEY_HOURLY", hourlyData);
                    data.putString("KEY_TIMEZONE", timezone);
                    data.putInt("KEY_OFFSET", timeOffset);
                    data.putString("KEY_ADDRESS_NAME", currentAddress.getFormatted_address());
                    activity.hourlyFragment.setArguments(data);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.hourlyFragment, true);
                }
                break;
            case R.id.llMoreDay:
                // The day screen opens only when hourlyData is non-empty; its bundle carries the
                // daily list under "KEY_DAY".
                if (hourlyData.size() != 0) {

                    activity.dayFragment = new DailyFragment();
                    Bundle data = new Bundle();
                    data.putSerializable("KEY_DAY", dailyData);
                    data.putString("KEY_TIMEZONE", timezone);
                    data.putInt("KEY_OFFSET", timeOffset);
                    data.putString("KEY_ADDRESS_NAME", currentAddress.getFormatted_address());
                    activity.dayFragment.setArguments(data);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.dayFragment, true);
                }
                break;
            case R.id.tv_overlay_web_radar: {
                // Both radar views open the full radar screen, but only when the host is a
                // MainActivity; any other host ignores the tap.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarMap();
                }
            }
            break;
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarMap();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetailClick(View view, boolean isPageFull) {
        // Builds the same bundles as onClick, keyed by the tapped list row, but without any check
        // that the lists are non-empty.
        switch (view.getId()) {
            case R.id.ll_day: {
                activity.dayFragment = new DailyFragment();
                Bundle data = new Bundle();
                data.putSerializable("KEY_DAY", dailyData);
                data.putString("KEY_TIMEZONE", timezone);
                data.putInt("KEY_OFFSET", timeOffset);
                data.putString("KEY_ADDRESS_NAME", currentAddress.getFormatted_address());
                activity.dayFragment.setArguments(data);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity.showFragment(activity.dayFragment, true);

                break;
            }
            case R.id.ll_hour: {
                activity.hourlyFragment = new HourlyFragment();
                Bundle dataHourly = new Bundle();
                dataHourly.putSerializable("KEY_HOURLY", hourlyData);
                dataHourly.putString("KEY_TIMEZONE", timezone);
                dataHourly.putInt("KEY_OFFSET", timeOffset);
                dataHourly.putString("KEY_ADDRESS_NAME", currentAddress.getFormatted_address());
                activity.hourlyFragment.setArguments(dataHourly);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity.showFragment(activity.hourlyFragment, true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean nestScrollView) {
        switch (view.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherData != null) {
                        String address = currentAddress.getFormatted_address();
                        double lat = currentAddress.getGeometry().getLocation().getLat();
                        double lng = currentAddress.getGeometry().getLocation().getLng();
                        // position indexes the daily data; an index outside it, or an address
                        // without geometry, throws inside the try and is only logged.
                        long timeStamp = weatherData.getDaily().getData().get(position).getTime();
                        activity.dayDetailFragment = DayDetailFragment.newInstance(address, timezone, lat, lng, timeStamp);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        activity.showFragment(activity.dayDetailFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemTouch(View view, int parentPosition) {
        switch (view.getId()) {
            case R.id.ll_day:
                // While a row in either horizontal list is touched, the pager is told not to take
                // the swipe, so the list scrolls instead of the page changing.
                activity.getPager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                activity.getPager().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {

            if (radarWebView != null) {
                // The WebView is torn down only if a load started or finished. Clearing both flags
                // afterwards means a timeout task that fires later finds nothing to do.
                if (radarLoading || pageLoaded) {
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    radarWebView.destroy();

                }
            }
            destroyed = true;
            radarLoading = false;
            pageLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shows the device's current time shifted by timeOffset, not the forecast time. The
     * 12-hour form uses 12 hours with an upper-cased, dot-free AM/PM.
     */
    @Override
    public void updateTimeLabel() {
        // Any failure while formatting is ignored, and the old text stays.
        try {
            if (!is12HourFormat()) {
                currentTimeTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatCurrentTime(timeOffset, "HH:mm"));
            } else {
                String ampm = com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatCurrentTime(timeOffset, "a").replaceAll("\\.", "");
                currentTimeTopText.setText(com.calrelio.hbapps.weather.forecast.helpers.DateTimeFormatter.formatCurrentTime(timeOffset, "hh:mm") + " " + ampm.toUpperCase());
            }
        } catch (Exception ignored) {
        }
    }


    public void refreshBackground() {
        // Does nothing until a forecast with an icon has been stored, or while the fragment has no
        // activity.
        if (activity != null && currently != null && currently.getIcon() != null) {
            activity.setHomeBackground(WeatherUtils.getBackgroundResource(currently.getIcon()));
        }
    }

    /**
     * Set when a hidden page's radar is torn down, and cleared the next time the page becomes
     * visible.
     */
    boolean pendingRadarLoad = false;

    /**
     * Radar lifecycle follows page visibility. When the page is hidden, and isFirstAddress is
     * false, a started or loaded WebView is torn down and pendingRadarLoad is set. When the page
     * becomes visible again, the map reloads only if that flag is set and nothing has loaded
     * since. Nothing here runs when radarDisabled is set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!radarDisabled) {
            if (isVisibleToUser) {
                try {
                    // The flag is cleared before loading, so one hide-and-show cycle gives at most
                    // one reload, and no reload happens if a page has finished since.
                    if (pendingRadarLoad) {
                        pendingRadarLoad = false;
                        if (!pageLoaded) {
                            try {
                                loadRadarMap();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The first address's page keeps its radar page while hidden.
                if (!isFirstAddress) {
                    try {
                        // Only a WebView that started or finished a load is torn down; a stop is
                        // needed only while it is still loading.
                        if (radarWebView != null && (radarLoading || pageLoaded)) {
                            if (radarLoading) {
                                radarWebView.stopLoading();
                            }
                            // clearCache(true) empties the WebView cache that the whole app
                            // shares, including files on disk, before this view is destroyed.
                            radarWebView.clearFormData();
                            radarWebView.clearHistory();
                            radarWebView.clearCache(true);
                            radarWebView.removeAllViews();
                            radarWebView.destroyDrawingCache();
                            radarWebView.destroy();
                            // Marks the radar for reloading when the page becomes visible again;
                            // the cleared flags let loadRadarMap start over.
                            pendingRadarLoad = true;
                            radarLoading = false;
                            pageLoaded = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
