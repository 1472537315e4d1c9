/*
 * Shows a weather radar map for one saved address in a WebView, with a drop menu for picking the
 * radar layer, a temperature legend, a navigation drawer and a banner ad. RadarPresenter owns the
 * address list and builds the radar URL. This activity reads the starting address id from the
 * intent and attaches itself to the presenter as its view. It then receives callbacks that set the
 * address title, rebuild the legend and load the URL. The map area, which is the screen minus the
 * toolbar and the ad height, is stored in RadarTypeHelper's map dimensions, and changes in the ad
 * height trigger a radar refresh.
 */
package com.calrelio.hbapps.weather.forecast.activities.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.activities.MyLocationActivity;
import com.calrelio.hbapps.weather.forecast.activities.radar.views.DropMenuView;
import com.calrelio.hbapps.weather.forecast.activities.radar.views.TemperatureView;
import com.calrelio.hbapps.weather.forecast.base.BaseActivity;
import com.calrelio.hbapps.weather.forecast.helpers.AdHelper;
import com.calrelio.hbapps.weather.forecast.helpers.DisplayUtils;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.helpers.navigation.NavigationAction;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarConfig;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarTypeHelper;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.models.AppSettings;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.radar.RadarType;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity
        implements View.OnClickListener, RadarView {
    /**
     * Tracks whether the layer drop menu is showing. toggleDropMenu flips it, and picking a layer
     * or pressing reload resets it to false.
     */
    private boolean dropMenuOpen = false;
    /**
     * Set when a location screen reports a changed address list. returnResult then adds a flag
     * extra so the caller learns of the change.
     */
    private boolean addressListChanged = false;
    private RadarPresenter presenter;
    /**
     * Title of the shown address, updated on each onAddressChanged and returned to the caller as
     * ADDRESS_NAME. It stays empty if no address was ever shown.
     */
    private String formattedAddress = "";
    /**
     * Location key from the ADDRESS_ID extra. When it is empty, the presenter starts at the first
     * saved address.
     */
    private String addressId = "";

    private ImageView switchWeatherButton;
    private ImageView forecastButton;
    private ImageView reloadButton;
    private ImageView closeRadarButton;
    private ImageView dropMenuIcon;
    private ImageView nextRadarButton;
    private ImageView previousRadarButton;

    private ViewGroup menuButton;
    private ViewGroup dropMenuButton;
    private NavigationDrawerFragment navigationMenuFragment;
    private FrameLayout dropMenuFrame;
    private FrameLayout temperatureFrame;
    private RelativeLayout changePageLayout;
    private FrameLayout navigationMenuContainer;
    private LinearLayout adContainer;

    private TextView addressText;
    private TextView radarTypeText;
    private TextView progressText;
    private RelativeLayout progressLayout;
    private WebView webView;
    private DropMenuView dropMenuView;
    private TemperatureView temperatureView;
    private Context context;
    private DrawerLayout drawerLayout;
    /**
     * Last known banner height in dp, either 0 or 50. updateAdHeight compares the new height
     * against it before it is overwritten, so the radar refreshes only when the height actually
     * changes.
     */
    private int adHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        // The extra must be read before the presenter is built, because the presenter takes the
        // address id in its constructor.
        readIntentExtras();
        presenter = new RadarPresenter(context, addressId);
        presenter.attachView(this);
        initViews();
        loadBannerAd();
        // Runs last because its callbacks write to the address text, the legend frame and the
        // WebView that initViews looks up.
        presenter.selectCurrentAddress();
    }

    /**
     * Leaves addressId as the empty string when there is no extras bundle or no ADDRESS_ID key.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
        }
    }

    private void initViews() {
        navigationMenuContainer = findViewById(R.id.fr_navigation_menu_radar);
        adContainer = findViewById(R.id.ll_ads_radar);
        progressLayout = findViewById(R.id.rl_progress);
        progressText = findViewById(R.id.tv_progress);
        switchWeatherButton = findViewById(R.id.iv_switch_weather);
        forecastButton = findViewById(R.id.fab_weather_forecast);
        reloadButton = findViewById(R.id.btn_radar_reload);
        closeRadarButton = findViewById(R.id.iv_close_radar);
        dropMenuIcon = findViewById(R.id.iv_drop_menu);
        nextRadarButton = findViewById(R.id.iv_next_radar);
        previousRadarButton = findViewById(R.id.iv_previous_radar);
        webView = findViewById(R.id.web_view_radar);
        addressText = findViewById(R.id.tv_address_radar);
        radarTypeText = findViewById(R.id.tv_type_radar);
        dropMenuButton = findViewById(R.id.btn_drop_menu_radar);
        menuButton = findViewById(R.id.btn_menu_radar);
        drawerLayout = findViewById(R.id.drawer_layout_radar);
        changePageLayout = findViewById(R.id.fr_change_page);

        // Set listener
        forecastButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
        dropMenuButton.setOnClickListener(this);
        nextRadarButton.setOnClickListener(this);
        previousRadarButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        dropMenuFrame = findViewById(R.id.fr_drop_menu_radar);
        temperatureFrame = findViewById(R.id.fr_temperature_radar);

        // In offline mode the ad area counts as height 0 and only the forecast button is shown.
        // Otherwise the legend frame is shown. Because the adHeight field is still 0, the call
        // here only records the map size and never triggers a refresh.
        if (RadarConfig.offlineMode) {
            updateAdHeight(0);
            showForecastButtonOnly();
        } else {
            temperatureFrame.setVisibility(View.VISIBLE);
        }
        // Shows the stored layer title right away. onAddressChanged sets it again once an address
        // is selected.
        radarTypeText.setText(RadarTypeHelper.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context)));

        // The drawer fragment reports item choices back through onNavigationItemSelected, which
        // this activity implements as part of RadarView.
        navigationMenuFragment = NavigationDrawerFragment.newInstance();
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuFragment, R.id.fr_navigation_menu_radar);
        navigationMenuFragment.setCallbacks(this);
    }

    /**
     * Creates and attaches a banner only when a network is connected. The listener then sets the
     * ad height to 50 dp when the ad loads or 0 when it fails.
     */
    public void loadBannerAd() {
        if (UtilsLib.isNetworkConnect(context)) {
            WeatherConstants.adView = AdHelper.createBannerAd(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // updateAdHeight runs before the field is assigned, so it can compare the new
                    // height with the old one.
                    updateAdHeight(0);
                    adHeight = 0;
                    if (WeatherConstants.adView != null) {
                        WeatherConstants.adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Same order as the failure case: compare first, then store 50. A change from
                    // 0 to 50 reloads the radar at the smaller map height.
                    updateAdHeight(50);
                    adHeight = 50;
                    if (WeatherConstants.adView != null) {
                        WeatherConstants.adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdHelper.addAdView(adContainer, WeatherConstants.adView);
        }
    }

    /**
     * Computes the map area in dp as the screen minus the status bar, a 56 dp toolbar and the ad.
     * For example, take a 1920 px tall screen, a 72 px status bar, a 50 dp ad and 3 px per dp. The
     * 106 dp of toolbar and ad becomes 318 px, leaving 1920 - 318 - 72 = 1530 px, which is 510 dp.
     */
    private void updateAdHeight(int adHeight) {
        int widthPx = DisplayUtils.getScreenWidth(context);
        int heightPx = DisplayUtils.getScreenHeight(context);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        int toolbarHeight = 56;
        int contentHeight = heightPx - UtilsLib.convertDPtoPixel(context, toolbarHeight + adHeight) - statusBarHeight;
        // The sizes go into static fields of RadarTypeHelper, so they outlive this activity
        // instance.
        RadarTypeHelper.mapWidthDp = (int) UtilsLib.convertPixelsToDp(context, widthPx);
        RadarTypeHelper.mapHeightDp = (int) UtilsLib.convertPixelsToDp(context, contentHeight);
        // The parameter shadows the field. The field still holds the previous height, because both
        // callers assign it only after this call returns.
        if (this.adHeight != adHeight) {
            presenter.refreshRadar();
        }
    }

    /**
     * Offline layout: hides the legend and the switch button, shows the floating forecast button
     * and centers the page-change bar vertically.
     */
    private void showForecastButtonOnly() {
        temperatureFrame.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(params);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The temperature layer is reloaded when the temperature unit changes. The wind, pressure,
        // clouds and waves layers are reloaded when the distance unit changes, in
        // onDistanceUnitChanged().
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarLayerType.TEMPERATURE.toString())) {
            presenter.refreshRadar();
        }
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // Each comparison rereads the stored radar type. Layers outside these four, such as
        // temperature, are not reloaded here.
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarLayerType.WIND.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarLayerType.PRESSURE.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarLayerType.CLOUDS.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarLayerType.WAVES.toString())
                ) {
            presenter.refreshRadar();
        }
    }

    /**
     * Called by the presenter after it switches address. It also rereads the layer title from
     * preferences.
     */
    @Override
    public void onAddressChanged(com.calrelio.hbapps.weather.forecast.models.location.Address address) {
        this.formattedAddress = address.getFormatted_address();
        addressText.setText(formattedAddress);
        radarTypeText.setText(RadarTypeHelper.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void loadRadarUrl(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // In offline mode the argument is HTML markup rather than an address, so it is loaded
        // inline with an empty base URL. Online, it is fetched as a URL with zoom controls
        // enabled.
        if (RadarConfig.offlineMode) {
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }

        // Both clients are replaced on every load. The chrome client mirrors load progress as a
        // percentage in the progress text.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    progressText.setText(progress + "%");
                } catch (Exception ignored) {
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start hides the map behind the progress layout and restarts the
                // timeout.
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startProgressTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the map and cancels the pending timeout. The handler is created here
                // too, in case no page start was seen first.
                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    if (timeoutHandler == null) {
                        timeoutHandler = new Handler();
                    }
                    timeoutHandler.removeCallbacks(hideProgressTask);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Created lazily on first use and bound to the looper of the thread that creates it.
     */
    private Handler timeoutHandler;

    /**
     * Removing the task before posting it keeps at most one timeout pending. Each page start
     * therefore restarts the 90 * 1000 ms, or 90 second, window from zero.
     */
    private void startProgressTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(hideProgressTask);
        timeoutHandler.postDelayed(hideProgressTask, 90 * 1000);
    }

    /**
     * Runs only if no page finish cancels it within 90 seconds. It then stops the load and hides
     * the progress overlay.
     */
    Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Called by the drop menu once a layer is picked. Only the title comes from the argument,
     * because refreshRadar builds the URL from the radar type stored in preferences.
     */
    @Override
    public void onRadarTypeChanged(RadarType radarType) {
        dropMenuOpen = false;
        radarTypeText.setText(radarType.title);
        presenter.refreshRadar();
        hideDropMenu();
    }

    /**
     * Runs on every settings load in the presenter, so the legend is rebuilt with the current
     * units before each radar refresh.
     */
    @Override
    public void onSettingsChanged(AppSettings settings) {
        if (temperatureFrame != null) {
            temperatureFrame.removeAllViews();
            temperatureView = new TemperatureView(getContext(), this, settings);
            temperatureFrame.addView(temperatureView);
        }
    }

    /**
     * The presenter shows the arrows only when more than one address is saved.
     */
    @Override
    public void setNavigationButtonsVisible(boolean isVisible) {
        if (isVisible) {
            nextRadarButton.setVisibility(View.VISIBLE);
            previousRadarButton.setVisibility(View.VISIBLE);
        } else {
            nextRadarButton.setVisibility(View.GONE);
            previousRadarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_address_radar:
                // Request code 110 is the one onActivityResult handles, so the address chosen
                // there is applied on return.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            // Switching address and leaving through the forecast buttons need a network; without
            // one, only a toast is shown. The reload button does not check the network.
            case R.id.iv_previous_radar:
                if (UtilsLib.isNetworkConnect(context)) {
                    presenter.previousAddress();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            case R.id.iv_next_radar:
                if (UtilsLib.isNetworkConnect(context)) {
                    presenter.nextAddress();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            case R.id.fab_weather_forecast:
                if (UtilsLib.isNetworkConnect(context)) {
                    returnResult();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            case R.id.iv_switch_weather:
                if (UtilsLib.isNetworkConnect(context)) {
                    returnResult();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;
            // Closes the drop menu and reloads the current layer for the same address.
            case R.id.btn_radar_reload:
                dropMenuOpen = false;
                presenter.refreshRadar();
                hideDropMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the shown address title back to the caller and finishes. The list-changed extra uses
     * its own key as its value, so its presence alone carries the signal.
     */
    public void returnResult() {
        final Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME",
                formattedAddress);
        if (addressListChanged) {
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED",
                    "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNavigationItemSelected(NavigationAction action) {
        // The drawer is closed first so it is not left open if this screen stays.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (action != null) {
            if (action == NavigationAction.HOME) {
                // Home means the first saved address, or an empty title when there is none. It is
                // returned without switching the radar to it.
                formattedAddress = presenter.getHomeAddress();
                returnResult();
            } else if (action == NavigationAction.MANAGER_LOCATION) {
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            } else if (action == NavigationAction.WEATHER_FORECAST) {
                returnResult();
            }
        }
    }

    /**
     * Closing works offline, but opening needs a network. An open menu while offline closes; a
     * closed menu while offline shows a toast and stays closed.
     */
    private void toggleDropMenu() {
        if (dropMenuOpen || UtilsLib.isNetworkConnect(context)) {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen) {
                showDropMenu();
            } else {
                hideDropMenu();
            }
        } else {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
    }

    /**
     * A fresh DropMenuView is added on each open, and hideDropMenu removes all children, so views
     * do not pile up across toggles. The legend is hidden while the menu is shown.
     */
    private void showDropMenu() {
        dropMenuFrame.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.GONE);
        temperatureFrame.setVisibility(View.GONE);
        if (dropMenuFrame != null) {
            dropMenuView = new DropMenuView(getContext(), this);
            dropMenuFrame.addView(dropMenuView);
        }
    }

    /**
     * The legend comes back only outside offline mode, matching the setup in initViews.
     */
    private void hideDropMenu() {
        dropMenuFrame.removeAllViews();
        dropMenuFrame.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);

        if (!RadarConfig.offlineMode) {
            temperatureFrame.setVisibility(View.VISIBLE);
        }

        dropMenuIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both extras can arrive together. The list-changed case first reselects the current title
        // so it follows that address's new position, and refreshes the home widgets. A returned
        // title, if present, is applied after that and becomes the shown address.
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    addressListChanged = true;
                    presenter.selectAddressByName(formattedAddress);
                    WeatherUtils.refreshWidgets(this);
                }
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    String result = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    presenter.selectAddressByName(result);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it leaves through returnResult, so the
        // caller gets a result.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            this.returnResult();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching makes later presenter calls see a null view and skip UI updates. A pending
        // load timeout is dropped with the activity.
        try {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(hideProgressTask);
            }
            webView.stopLoading();
            presenter.detachView();
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }
}
