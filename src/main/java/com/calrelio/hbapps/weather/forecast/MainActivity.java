/*
 * Runs the app's main weather screen: a pager of saved addresses with an advertisement page kept
 * at the end of the list, a navigation drawer, toolbar controls for current location, lock screen,
 * background mode and a gift ad, and the exit flow. onCreate registers five broadcast receivers,
 * starts location tracking or asks for permission and GPS settings, and then builds the views. The
 * pager itself is built a second later from the shared addresses list. Receivers, activity results
 * and the IP-location callbacks clear and refill that list, put the ad entry back at the end and
 * rebind the pager. Settings screens, the location picker, the radar screen and the
 * overlay-permission screen report back through onActivityResult by request code, while back
 * handling unwinds fragments first, then the drawer, then an exit prompt; most choices read flags
 * through PreferenceHelper, so other screens and services see the same keys.
 */
package com.calrelio.hbapps.weather.forecast;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chanel.lib.AdTracker;
import com.chanel.lib.EmailIntentHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calrelio.hbapps.weather.forecast.activities.BaseWeatherActivity;
import com.calrelio.hbapps.weather.forecast.activities.MyLocationActivity;
import com.calrelio.hbapps.weather.forecast.activities.radar.RadarActivity;
import com.calrelio.hbapps.weather.forecast.adapters.ForecastPagerAdapter;
import com.calrelio.hbapps.weather.forecast.helpers.AdHelper;
import com.calrelio.hbapps.weather.forecast.helpers.AppActions;
import com.calrelio.hbapps.weather.forecast.helpers.DisplayUtils;
import com.calrelio.hbapps.weather.forecast.helpers.GeoPlaceStore;
import com.calrelio.hbapps.weather.forecast.helpers.LockScreenManager;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.helpers.ads.AdDimensions;
import com.calrelio.hbapps.weather.forecast.helpers.navigation.NavigationAction;
import com.calrelio.hbapps.weather.forecast.custom.CustomViewPager;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.Preference;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.fragments.DailyFragment;
import com.calrelio.hbapps.weather.forecast.fragments.DayDetailFragment;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.fragments.HourlyFragment;
import com.calrelio.hbapps.weather.forecast.fragments.WeatherHomeFragment;
import com.calrelio.hbapps.weather.forecast.models.FamousCity;
import com.calrelio.hbapps.weather.forecast.models.LocationNetwork;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.location.Geometry;
import com.calrelio.hbapps.weather.forecast.models.location.Location;
import com.calrelio.hbapps.weather.forecast.network.BaseApplication;
import com.calrelio.hbapps.weather.forecast.network.IpLocationRequester;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.service.LocationService;
import com.calrelio.hbapps.weather.forecast.service.NotificationService;
import com.calrelio.hbapps.weather.forecast.service.ServiceLockScreen;
import com.calrelio.hbapps.weather.forecast.weather.CirclePageIndicator;
import com.calrelio.hbapps.weather.forecast.weather.LockStateListener;
import com.calrelio.hbapps.weather.forecast.weather.SafeClickListener;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants;
import com.calrelio.hbapps.weather.forecast.weather.pager.PageChangeHandler;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseWeatherActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationCallbacks, LockStateListener {

    /**
     * Assigned in onCreate, so any code that reaches the screen statically gets the most recently
     * created activity.
     */
    public static MainActivity instance;
    /**
     * Static so that receivers and other screens can reach the drawer; its own static drawerLayout
     * and drawerView fields are what the back and navigation handlers open, close and lock.
     */
    public static NavigationDrawerFragment drawerFragment;
    public HourlyFragment hourlyFragment;
    public DailyFragment dayFragment;
    public DayDetailFragment dayDetailFragment;
    private IpLocationRequester ipLocationRequester;
    /**
     * Pager data shared with ForecastPagerAdapter and PageChangeHandler. Most paths clear and
     * refill this same object so the adapter keeps seeing it; reloadAddresses instead swaps in a
     * new list and rebuilds the adapter around it.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private LinearLayout locationLayout;
    private LinearLayout titleLayout;
    private ProgressDialog progressDialog;
    private TextView titleView;
    private ForecastPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private ConnectivityManager connectivityManager;
    private RelativeLayout optionLayout;
    private ImageView homeImage;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView autoChangeBgView;
    private Toolbar toolbar;
    private LinearLayout lockLayout;
    private TextView lockLabel;
    private ImageView lockIcon;
    /**
     * Cached copy of the lock-screen preference. It is re-read from PreferenceHelper before each
     * use, so a change made by the lock service is picked up on the next click or resume.
     */
    private boolean lockEnabled = false;
    /**
     * Title saved by setTitleText so that closing a pushed fragment can put the home title back.
     */
    private String currentTitle;
    /**
     * Last background chosen through setBackgroundImage or setHomeBackground; 0 means none yet,
     * which restoreBackground treats as the default bg1 image.
     */
    private int backgroundResId;
    private boolean currentLocationEnabled;
    private AlertDialog exitDialog;
    private PageChangeHandler pageChangeHandler;
    private LockStateListener lockListener;
    private boolean firstRunSettings = false;
    /**
     * Set when the user taps the location icon and means "jump to the current-location page once a
     * fix arrives"; it is cleared when that jump happens or when the user cancels the GPS prompts.
     */
    private boolean pendingLocationSwitch = false;
    private InterstitialAd interstitialAd;
    private int pendingCount = 0;
    /**
     * Static and volatile because the locale receiver on the old instance sets it and the instance
     * the system recreates reads it in onRestoreInstanceState.
     */
    public static volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy; the IP-location callbacks check it so that a late response does not
     * touch a destroyed screen.
     */
    public volatile boolean active = true;
    private CirclePageIndicator pageIndicator;
    /**
     * Both come from the launching intent: when the screen was opened from a widget, the pager
     * scrolls to widgetLocation once addresses are ready.
     */
    private boolean hasWidget;
    private String widgetLocation;
    private AlertDialog networkDialog;
    private Handler handler = new Handler();
    /**
     * Counts reload attempts of the gift interstitial after failures; it is reset on close and
     * after the limit is reached.
     */
    private int adRetryCount = 0;
    private int interstitialRetryCount = 0;
    /**
     * Counts back navigations that found a loaded interstitial; showInterstitial uses it to show
     * only on every third one.
     */
    private int interstitialShowCount = 0;
    /**
     * Switches the title from end-ellipsis to a marquee that repeats without limit (-1).
     * updateTitleMarquee posts it 3 s after each title change, so a long title is first shown
     * truncated and then starts scrolling.
     */
    Runnable marqueeRunnable = new Runnable() {

        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * Created lazily by updateTitleMarquee and reused so that pending marquee posts can be
     * cancelled on the same handler.
     */
    Handler uiHandler;

    /**
     * onCreate passes the activity itself, so lock-state changes made here end up in
     * onLockStateChanged, which swaps the lock icon.
     */
    public void setLockListener(LockStateListener lockListener) {

        this.lockListener = lockListener;
    }

    /**
     * Returns the instance stored by onCreate; if none has been stored yet, it constructs one
     * directly and keeps it.
     */
    public static MainActivity getInstance() {

        if (instance == null) {
            instance = new MainActivity();
        }

        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passing null instead of the saved state means the base activity does not restore
        // fragments from a previous instance, so the pager and drawer always start fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        try {
            // From Lollipop on, the status bar becomes transparent and the content is drawn under
            // it; the root view is padded by the status bar height so the toolbar is not covered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout root = findViewById(R.id.main_view);
                root.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsLib.preventCrashError(this);
        ipLocationRequester = new IpLocationRequester(this);
        configureAdSizes();
        // The first-run flag decides whether the GPS settings dialog may be shown automatically;
        // it defaults to true and is persisted as false once the dialog has been offered.
        firstRunSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this, true);
        // The five receivers registered here are unregistered in onDestroy. CONNECTIVITY_ACTION is
        // a sticky broadcast, so connectivityReceiver also runs once with the current state soon
        // after registration, after onCreate has returned.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // Receives the address-ready broadcast that rebuilds the pager after the location service
        // has stored a new address.
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockScreenReceiver, new IntentFilter("com.calrelio.hbapps.weather.forecast.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        loadFamousCities();
        // Start-up location flow: with network and permission, offer GPS settings once on first
        // run if GPS is off, otherwise start tracking; without permission, ask for it and continue
        // in onRequestPermissionsResult under code 1004.
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                if (!isGpsProviderEnabled() && firstRunSettings) {
                    firstRunSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    showGpsSettingsDialog();
                } else {
                    startLocationTracking();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivity());
            }
        }
        // Must run before setupViews, because the lock click handlers call lockListener directly.
        setLockListener(this);
        updateLockScreenService();
        // Set here rather than at the top of onCreate, so static callers reach this activity only
        // after its receivers and location flow are in place.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        setupViews();
        // Ads start 1.5 s after creation and only when online; connectivityReceiver calls
        // loadAllAds again whenever the network comes back.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    initAdTracking();
                    loadAllAds();
                }
            }
        }, 1500);
        // Default background until a weather page supplies its own through setBackgroundImage or
        // setHomeBackground.
        WeatherUtils.loadBackground(MainActivity.this, R.drawable.bg1, homeImage);
        checkProVersionPrompt();
    }

    /**
     * Counts launches and offers the pro version on launch 3 and then on every fifth. On launch 3
     * the stored count jumps to 5, so the next launches read 6, 7, 8, 9 and 10, and the dialog
     * returns at 10, 15, 20 and so on. Choosing OK or "no thanks" sets the disable flag, and the
     * counting stops for good.
     */
    private void checkProVersionPrompt() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!com.utility.SharedPreference.getBoolean(getActivity(),
                        "GET_PRO_APP_VERSION_DISABLE", false)) {
                    int launchCount = com.utility.SharedPreference.getInt(getActivity(),
                            "GET_PRO_APP_VERSION", 0) + 1;
                    com.utility.SharedPreference.setInt(getActivity(),
                            "GET_PRO_APP_VERSION", launchCount);
                    // launchCount is at least 1 here because 1 is added to the stored value, so
                    // the first check always holds and only the 3-or-multiple-of-5 test decides.
                    if (launchCount > 0
                            && (launchCount == 3 || launchCount % 5 == 0)) {
                        if (launchCount == 3) {
                            com.utility.SharedPreference.setInt(getActivity(),
                                    "GET_PRO_APP_VERSION", 5);
                        }
                        showProVersionDialog();
                    }
                }
            }
        }, 500);
    }

    /**
     * Three choices: positive stores the disable flag and opens the pro version, neutral only
     * stores the flag, and negative ("later") stores nothing, so the next matching launch prompts
     * again.
     */
    public void showProVersionDialog() {

        new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        com.utility.SharedPreference.setBoolean(getActivity(),
                                "GET_PRO_APP_VERSION_DISABLE", true);
                        AppActions.openProVersion(getActivity());
                    }
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        com.utility.SharedPreference.setBoolean(getActivity(),
                                "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                }).build().show();
    }

    /**
     * Always starts LocationService and returns true. Before that it warns when GPS is on but the
     * device location mode is not high accuracy; the new address then comes back through
     * addressReceiver.
     */
    public boolean startLocationTracking() {

        if (!isLocationModeOn() && isGpsProviderEnabled())
            showGpsLowAccuracyDialog();

        startService(new Intent(MainActivity.this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later, location mode counts as on only when it is LOCATION_MODE_HIGH_ACCURACY;
     * if the setting can't be read, locationMode stays 0 (off). On older releases any non-empty
     * list of allowed providers counts as on.
     */
    public boolean isLocationModeOn() {

        int locationMode = 0;
        String locationProviders;
        boolean isLocationModeOn;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isLocationModeOn = locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationModeOn = !TextUtils.isEmpty(locationProviders);
        }


        return isLocationModeOn;
    }

    /**
     * Not cancelable, so the user must pick. Settings opens the location source screen under
     * request code 116, whose result restarts tracking or falls back to IP lookup; Cancel drops
     * the pending switch and hides the progress spinner.
     */
    private void showGpsLowAccuracyDialog() {

        new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        pendingLocationSwitch = false;
                        dismissProgressDialog();
                    }
                })
                .positiveText(R.string.settings)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 116);
                    }
                }).build().show();
    }

    @Override
    protected void onResume() {

        // The lock preference may have changed while the screen was hidden, so the icon is
        // re-read; the current pager page is also asked to update itself.
        super.onResume();
        BaseApplication.activityResumed();
        refreshLockIcon();
        // The adapter is created in a delayed post from setupViews, so an early resume can find it
        // still null.
        if (pagerAdapter != null) {
            pagerAdapter.updateFragment(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        BaseApplication.activityPaused();
    }

    @Override
    protected void onStop() {

        // Reports the screen as no longer shown through the same helper the back handlers call
        // after popping a fragment.
        WeatherUtils.updateScreenState(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Cleared before the receivers are removed, so any IP-location response that arrives after
        // this point is ignored by the request callbacks.
        active = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    /**
     * Publishes ad sizes through static AdDimensions fields for the ad views built elsewhere. The
     * large height is the screen width in dp plus 35, e.g. a 1080 px screen at density 3 is 360
     * dp, giving 395; the default height is fixed at 220.
     */
    private void configureAdSizes() {

        int width = DisplayUtils.getScreenWidth(getActivity());
        int widthDp = (int) UtilsLib.convertPixelsToDp(getActivity(), width);
        AdDimensions.adHeight = widthDp + 35;
        AdDimensions.defaultAdHeight = 220;
    }

    @Override
    protected void onStart() {

        super.onStart();
        scheduleNotificationAlarm();
    }

    /**
     * Runs on every onStart when the ongoing-notification preference is on. FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent, and setRepeating with an equal intent replaces the
     * earlier alarm, so repeated starts do not stack alarms. The first trigger is now, and the
     * service is also started directly.
     */
    public void scheduleNotificationAlarm() {

        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent intentNotification = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentNotification,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // repeats every 30 minutes
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
                    .getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // After a locale change the screen restarts itself as a new task and clears the old one,
        // so that every view and fragment is rebuilt with the new language rather than restored
        // from saved state.
        if (localeChanged) {
            localeChanged = false;
            Intent restartIntent = new Intent(this, MainActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
            finish();
        }
    }

    /**
     * Creates every ad slot in turn when connected; each loader stores its ad in a static
     * WeatherConstants field that other screens read.
     */
    private void loadAllAds() {

        if (UtilsLib.isNetworkConnect(getActivity())) {
            loadTopBannerAd();
            loadGiftAd();
            loadExitAd();
            loadBottomBannerAd();
            loadInterstitialAd();
        }
    }

    /**
     * The listener shows the top banner only after it loads and hides it on failure, so no empty
     * space is left. The banner is stored statically in WeatherConstants.topBannerAd.
     */
    private void loadTopBannerAd() {

        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);

                WeatherConstants.topBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();

                WeatherConstants.topBannerAd.setVisibility(View.VISIBLE);
            }
        };
        WeatherConstants.topBannerAd = AdHelper.createBannerAd(getActivity(), listener);
    }

    /**
     * Besides toggling visibility, a successful load tells the daily and hourly fragments, when
     * they exist, so they can place the banner in their layouts.
     */
    private void loadBottomBannerAd() {

        AdListener listener = new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
                WeatherConstants.bottomBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.bottomBannerAd.setVisibility(View.VISIBLE);
                if (dayFragment != null) {
                    dayFragment.onBannerAdLoaded();
                }
                if (hourlyFragment != null) {
                    hourlyFragment.onBannerAdLoaded();
                }
            }
        };
        WeatherConstants.bottomBannerAd = AdHelper.createBannerAd(getActivity(), listener);
    }

    /**
     * The gift icon is hidden until the interstitial reports loaded. After each close a fresh ad
     * is loaded and the retry count is reset. On failure it retries at most 3 times: one first
     * load plus three retries, after which the counter returns to 0 and loading stops until the
     * next call.
     */
    private void loadGiftAd() {

        // Hidden first so that a tap cannot reach an ad that is still loading.
        giftIcon.setVisibility(View.GONE);
        WeatherConstants.giftInterstitial = AdHelper.createInterstitialAd(getActivity());
        WeatherConstants.giftInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                giftIcon.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {

                giftIcon.setVisibility(View.GONE);
                adRetryCount = 0;
                WeatherConstants.giftInterstitial.loadAd(AdHelper.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                giftIcon.setVisibility(View.GONE);
                // Trace: failures with count 0, 1 and 2 each reload and raise the count to 1, 2
                // and 3; the fourth failure sees 3, resets it to 0 and stops.
                if (adRetryCount < 3) {
                    WeatherConstants.giftInterstitial.loadAd(AdHelper.adRequest);
                    adRetryCount++;
                } else adRetryCount = 0;

            }
        });
    }

    /**
     * Builds a new full-screen interstitial each time it is called, which showInterstitial does on
     * the back presses where it skips showing. After a close it loads the next ad at once;
     * failures are not retried.
     */
    private void loadInterstitialAd() {

        if (UtilsLib.isNetworkConnect(getActivity())) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    interstitialRetryCount = 0;

                }

                @Override
                public void onAdClosed() {

                    try {
                        interstitialAd.loadAd(AdHelper.adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });

            interstitialAd.loadAd(AdHelper.adRequest);
        }
    }

    /**
     * Checks only the GPS provider, not the network provider; the start-up flow, the location icon
     * and the 116 result all branch on this.
     */
    public boolean isGpsProviderEnabled() {

        LocationManager locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);
        boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + locationEnabled);
        return locationEnabled;
    }

    /**
     * Not cancelable. Settings goes to the location source screen under code 116. Cancel falls
     * back to IP lookup when the user had asked to switch to the current location; otherwise it
     * starts LocationService anyway with whatever providers are on.
     */
    private void showGpsSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 116);
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (pendingLocationSwitch) {
                            requestLocationByIp(true);
                        } else {
                            startService(new Intent(MainActivity.this, LocationService.class));
                        }
                        dialog.dismiss();
                    }
                });
        // Without this, tapping outside would close the dialog without running either button, and
        // neither the IP fallback nor the location service would start.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1004 is handled as the location permission result and code 1010 as the phone-state
        // permission result, going by the denial message shown.
        switch (requestCode) {
            case 1004:
                // An empty grantResults array counts as denied, as happens when the request is
                // interrupted.
                boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    // Permission granted but GPS off: offer GPS settings and mark the first-run
                    // dialog as spent, so onCreate does not offer it again on the next launch.
                    if (!isGpsProviderEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    } else {
                        startLocationTracking();
                    }
                } else {
                    // Denied: the pending switch is dropped and the current location is estimated
                    // from the IP address instead.
                    pendingLocationSwitch = false;
                    requestLocationByIp(true);
                }
                break;
            case 1010:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }

                break;
        }

    }

    /**
     * Returns true only when there is no connected network, after opening Wi-Fi settings under
     * request code 115; onActivityResult for 115 then re-checks the network and resumes the
     * location flow.
     */
    public boolean openWifiSettingsIfDisconnected() {

        boolean result;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(wifiSettingsIntent, 115);
            result = true;
        } else {

            result = false;
        }
        return result;
    }

    /**
     * Makes the running lock-screen service match the stored preference on every launch.
     */
    private void updateLockScreenService() {

        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    /**
     * Starts the service and, unless LockScreenManager already reports running, starts the manager
     * too, so a second call does not start it twice.
     */
    private void startLockScreenService() {

        startService(new Intent(MainActivity.this, ServiceLockScreen.class));
        if (!LockScreenManager.getInstance().isRunning(getActivity())) {
            LockScreenManager.getInstance().start(getActivity());
        }
    }

    private void stopLockScreenService() {

        stopService(new Intent(MainActivity.this, ServiceLockScreen.class));
    }

    /**
     * The nested try keeps any exception thrown while logging inside this method, so ad tracking
     * failing to start never ends the delayed ad setup.
     */
    private void initAdTracking() {

        try {
            AdTracker.init(this);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public ViewPager getPager() {


        return viewPager;
    }


    /**
     * Dismisses any earlier dialog first, so at most one progress dialog is referenced at a time;
     * it cannot be cancelled by the user and goes away only through dismissProgressDialog.
     */
    private void showProgressDialog(String msg) {

        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared list in place before the pager exists. Offline it asks the user to enable a
     * network; online with current location on, it starts an IP lookup when the stored current
     * address has no coordinates.
     */
    private void loadAddressesAndLocation() {

        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivity()));
        ensureAdItem(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (!WeatherUtils.isNetworkAvailable(this)) {
            showNetworkDialog();
        } else if (currentLocationEnabled) {
            Address address = ApplicationModules.getCurrentAddress(getActivity());
            if (address == null || address.getGeometry() == null)
                requestLocationByIp(true);
        }
    }

    /**
     * Skips the call while an IP request is in flight or the device is offline, so repeated
     * triggers from receivers and dialogs send one request. Results come back in onRequestSuccess
     * and onRequestError under CURRENT_LOCATION_IP.
     */
    private void requestLocationByIp(boolean showProgress) {

        if (!ipLocationRequester.isRequesting() && WeatherUtils.isNetworkAvailable(this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            ipLocationRequester.request(getActivity());
        }
    }

    /**
     * Kept in networkDialog so that connectivityReceiver and the Wi-Fi settings result can close
     * it once a network appears.
     */
    private void showNetworkDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        openWifiSettingsIfDisconnected();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Always builds a new adapter over the current list object and a new page-change handler. Any
     * exception here is caught and leaves the screen without a new adapter.
     */
    private void setupViewPager() {

        try {
            pagerAdapter = new ForecastPagerAdapter(
                    getSupportFragmentManager(), addresses);

            viewPager.setAdapter(pagerAdapter);
            // Keeps up to five pages on each side alive, so swiping between nearby addresses does
            // not recreate their fragments.
            viewPager.setOffscreenPageLimit(5);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dot radius of 5 dp converted to pixels, e.g. 15 px at density 3.
            pageIndicator.setRadius(5 * density);
            pageChangeHandler = new PageChangeHandler(viewPager,
                    pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeHandler);
            // ensureAdItem always appends an ad entry, so a size of 2 or more means at least one
            // real address, and pager item 1 is selected as the starting page.
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Matches the formatted address ignoring case and stops at the first hit. The pager item is
     * the list index plus one, the same offset by which item 1 is chosen for the first address
     * elsewhere; nothing happens when there is no match.
     */
    private void scrollToAddress(String formattedAddress) {

        if (viewPager != null) {
            for (int i = 0; i < addresses.size(); ++i) {
                Address address = addresses.get(i);
                if (address.getFormatted_address().equalsIgnoreCase(
                        formattedAddress)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Unlike the in-place reloads, this swaps in a new list object and rebuilds the adapter around
     * it, then scrolls to the widget's address when the screen was opened from a widget.
     */
    public void reloadAddresses() {

        ArrayList<Address> newAddresses = new ArrayList<>(ApplicationModules.getAddressList(getActivity()));
        ensureAdItem(newAddresses);

        if (newAddresses != null) {
            addresses = newAddresses;
            setupViewPager();
            if (hasWidget) {
                scrollToAddress(widgetLocation);
            }
        }
    }

    /**
     * Must run after onCreate has loaded the address list, since the pager is built from it;
     * findViewById lookups and listeners are wired here, so later methods that touch these views
     * depend on it having run.
     */
    private void setupViews() {

        boolean myLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddressesAndLocation();
        // Widget extras are read before the delayed pager build below uses them.
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);

        // The pager is built one second later on the main thread; until then pagerAdapter is null,
        // which is why several callers check for it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setupViewPager();
                if (hasWidget) {
                    scrollToAddress(widgetLocation);
                }
            }
        }, 1000);

        locationLayout = findViewById(R.id.llLocation);

        DrawerLayout drawerLayout
                = findViewById(R.id.drawer_layout);

        final View drawerView = findViewById(R.id.navigation_drawer);

        optionLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationIcon = findViewById(R.id.ivLocation);
        giftIcon = findViewById(R.id.iv_gift_home);
        lockIcon = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockLabel = findViewById(R.id.tv_lock_home);
        lockLabel.setSelected(true);
        lockLabel.setHorizontalFadingEdgeEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        autoChangeBgView = findViewById(R.id.auto_change_bg);
        // Sets the toggle icon to match the stored mode before any weather page has loaded.
        refreshBackground();
        autoChangeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle flips the stored mode: turning it off switches to the plain blue
                // background, turning it on asks the current weather page to redraw its own
                // background.
                final boolean useAutoBg = PreferenceHelper.getBooleanSPR("key_auto_change_bg", MainActivity.this, true);
                if (useAutoBg) {
                    disableAutoChangeBg();
                } else {
                    PreferenceHelper.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    refreshBackground();
                }
            }
        });
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);

        giftIcon.setVisibility(View.GONE);
        // The drawer fragment is looked up by the container id in the layout; it is stored
        // statically and its callbacks point back here so that menu choices reach
        // onNavigationItemSelected.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        drawerFragment.setCallbacks(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        // The drawer is 80% of the screen width, e.g. 864 px on a 1080 px wide display.
        int drawerWidth = widthPixels * 8 / 10;
        assert drawerView != null;
        drawerView.getLayoutParams().width = drawerWidth;

        if (myLocationEnabled)
            locationIcon.setVisibility(View.VISIBLE);
        else
            locationIcon.setVisibility(View.GONE);
        // Set up before setSupportActionBar so that the drawer is attached to the toolbar this
        // screen uses as its action bar.
        drawerFragment.setUp(
                R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Stops pager clicks while the drawer is open and re-enables them when it closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handleNavigationClick();
            }
        });
        // Opens the location picker under request code 110 only when the drawer is closed and a
        // network is available. The drawer is locked closed while the picker is open and unlocked
        // again in onActivityResult for 110.
        titleLayout.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {

                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(intent, 110);
                        MainActivity.this.overridePendingTransition(
                                R.anim.enter_anim, R.anim.exit_anim);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkDialog();
                    }
                }
            }
        });
        assert locationLayout != null;

        locationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A manual location request overrides the widget target, so the later IP or
                // location result does not scroll back to the widget's address.
                hasWidget = false;
                // Tells addressReceiver or onRequestSuccess to jump to pager item 1 once the new
                // current address arrives.
                pendingLocationSwitch = true;
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                        if (isGpsProviderEnabled()) {
                            showProgressDialog(getString(R.string.alert_detecting_data));
                            startLocationTracking();
                        } else {
                            showGpsSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(getActivity());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });
        // Shows the gift ad when online; offline it opens Wi-Fi settings if no network is
        // connected.
        giftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (WeatherUtils.isNetworkAvailable(getActivity())) {
                    showGiftAd();
                } else {
                    openWifiSettingsIfDisconnected();
                }
            }
        });
        // Turning the lock on needs the overlay permission. With it the preference, icon and
        // service are switched on at once; without it the permission screen opens, and
        // onActivityResult finishes the switch. Turning it off asks for confirmation first.
        lockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                lockEnabled =
                        PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());
                WeatherConstants.lockScreenToggled = false;

                if (!lockEnabled) {
                    if (WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockIcon.setImageResource(R.drawable.ic_lock_home);
                        lockListener.onLockStateChanged(true, "LOCK_HOME");
                        Toast.makeText(getActivity(),
                                R.string.msg_lock_screen_on,
                                Toast.LENGTH_LONG).show();
                        startLockScreenService();
                    } else {
                        WeatherUtils.requestOverlayPermission(MainActivity.this);
                    }
                } else {
                    showTurnOffLockDialog();
                }
            }
        });

        refreshLockIcon();
    }

    public TextView getLockLabel() {

        return lockLabel;
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable; "turn off" stores the preference, swaps the icon through the listener and
     * stops the service, while "keep" changes nothing.
     */
    private void showTurnOffLockDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockScreenService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Icon follows the stored preference, not the lockEnabled field, which this method also
     * refreshes.
     */
    private void refreshLockIcon() {

        lockEnabled =
                PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());
        if (lockEnabled) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean clickable) {

        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    public void setToolbarIcon(Drawable icon) {

        toolbar.setNavigationIcon(icon);
    }

    /**
     * Each title change restarts the marquee delay, and the title is saved so that back navigation
     * can restore it.
     */
    public void setTitleText(String title) {

        titleView.setText(title);
        updateTitleMarquee();
        currentTitle = title;
    }

    /**
     * Resets the title to end-ellipsis, then posts marqueeRunnable after 3 s. Removing the earlier
     * post first means a quick series of title changes starts the marquee only once, 3 s after the
     * last one.
     */
    public void updateTitleMarquee() {

        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);

        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        uiHandler.removeCallbacks(marqueeRunnable);
        uiHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * With auto backgrounds on, the page background is shown and the location icon, pager and
     * option bar are hidden; with it off, the fixed blue background is loaded instead. The
     * resource id is stored either way for restoreBackground.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundImage(int resId) {

        backgroundResId = resId;
        final boolean useAutoBg = PreferenceHelper.getBooleanSPR("key_auto_change_bg", this, true);
        if (useAutoBg) {
            homeImage.setBackgroundResource(resId);
            locationIcon.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);

        } else {
            WeatherUtils.loadBackground(MainActivity.this, R.color.blue_background_2, homeImage);
        }
    }

    /**
     * loading=true shows the search background. Otherwise the last stored background is put back,
     * or bg1 when none has been stored (id 0).
     */
    public void restoreBackground(boolean loading) {

        if (!loading) {
            if (backgroundResId != 0) {
                homeImage.setBackgroundResource(backgroundResId);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }

    }

    /**
     * Unlike setBackgroundImage, this sets the image rather than the view background, and stores
     * the id only while auto backgrounds are on.
     */
    public void setHomeBackground(int resId) {

        final boolean useAutoBg = PreferenceHelper.getBooleanSPR("key_auto_change_bg", this, true);
        if (useAutoBg) {
            backgroundResId = resId;
            homeImage.setImageResource(resId);
        } else {
            WeatherUtils.loadBackground(MainActivity.this, R.color.blue_background_2, homeImage);
        }
    }

    /**
     * Dispatches on request code: 115 returns from Wi-Fi settings, 110 from the location picker,
     * 116 from location source settings, 888 from the radar screen, and the overlay code from the
     * permission screen. Several blocks can run in one call, and the base class is called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean myLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Back from Wi-Fi settings: if still offline, the network dialog returns. If online, the
        // stale dialog is closed and GPS settings are offered on first run when needed. Then a
        // current address without coordinates is fetched by GPS when location and permission
        // allow, or by IP otherwise; when the address has coordinates, the visible page is
        // rebound.
        if (requestCode == 115) {
            final Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getActivity()) && myLocationEnabled && !isGpsProviderEnabled() && firstRunSettings) {
                    showGpsSettingsDialog();
                }
                if ((currentAddress == null || currentAddress.getGeometry() == null) && myLocationEnabled) {
                    if(WeatherUtils.isLocationEnabled(getActivity()) && RuntimePermissions.checkAccessLocationPermission(getActivity())){
                        startLocationTracking();
                    }else {
                        requestLocationByIp(true);
                    }
                } else {
                    // pagerAdapter can still be null if the user comes back before the delayed
                    // pager build has run.
                    if (pagerAdapter != null)
                        pagerAdapter.bindFragment(viewPager.getCurrentItem());
                }

            } else {
                showNetworkDialog();
            }

        }

        // Undoes the drawer lock applied when the picker was opened, whatever the result.
        if (requestCode == 110)
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // The picker reports changes through extras: a changed list reloads addresses, rebuilds
        // the pager and refreshes widgets, and a chosen address scrolls the pager to it.
        if (resultCode == RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAfterChange();
                setupViewPager();
                WeatherUtils.refreshWidgets(this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS"))
                scrollToAddress(data
                        .getStringExtra("KEY_FORMATTED_ADDRESS"));
        }

        // Back from location settings: with GPS now on, tracking starts behind a progress dialog;
        // otherwise the current location comes from the IP lookup.
        if (requestCode == 116) {
            if (isGpsProviderEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationTracking();
            } else {
                requestLocationByIp(true);
            }
        }

        // Finishes a lock-screen toggle that had to wait for the overlay permission; denial
        // reports the lock as off. The icon is re-read from the preference in both cases.
        if (requestCode == WeatherUtils.REQUEST_OVERLAY_PERMISSION) {
            if (!WeatherUtils.hasOverlayPermission(this)) {
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getActivity(), R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenService();
            }
            refreshLockIcon();
        }
        // The radar screen returns an address name; the list is reloaded if it changed, and the
        // pager scrolls to the named address.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null
                && data.getExtras().containsKey("ADDRESS_NAME")) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAfterChange();
                setupViewPager();
                WeatherUtils.refreshWidgets(this);
            }
            scrollToAddress(data.getExtras().getString("ADDRESS_NAME"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads in place so the existing adapter keeps its list reference. If the current-address
     * entry sits first without coordinates, an IP lookup fills it in; the location icon follows
     * the current-location preference.
     */
    private void reloadAddressesAfterChange() {

        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivity()));
        ensureAdItem(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress && addresses.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
        boolean myLocationEnabled = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", getActivity());
        if (myLocationEnabled) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Nulls the field after dismissing, so showProgressDialog and the callbacks can call this
     * freely even when no dialog is showing.
     */
    public void dismissProgressDialog() {

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the broadcast sent once the location service has stored a new address: the spinner
     * is removed, the shared list is refilled with the ad entry last, and the pager is created or
     * notified.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            dismissProgressDialog();
            List<Address> addressList = ApplicationModules.getAddressList(context);

            addresses.clear();
            addresses.addAll(addressList);
            ensureAdItem(addresses);
            // The broadcast can arrive before the delayed pager build, in which case the pager is
            // built here.
            if (pagerAdapter == null) {
                setupViewPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }

            // Jumps to the current-location page only when the user asked for it, clearing the
            // flag so later updates leave the page alone.
            if (viewPager != null && addresses.size() >= 2 && pendingLocationSwitch) {
                pendingLocationSwitch = false;
                viewPager.setCurrentItem(1);
            }
            // The current-location page is rebound explicitly, because notifyDataSetChanged alone
            // need not refresh a page that is already showing.
            if (viewPager.getCurrentItem() == 1) {
                pagerAdapter.bindFragment(1);
            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only raises the flag, which the instance the system recreates shares. The restart
            // happens later in its onRestoreInstanceState.
            localeChanged = true;
        }
    };
    /**
     * On reconnect it closes the network dialog, reloads ads and either starts an IP lookup, when
     * current location is on but no current address is stored, or rebuilds the pager from stored
     * addresses. On disconnect it removes any spinner and shows a toast. Exceptions in either step
     * are swallowed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Starts as offline, so a failing check is treated as no network.
            boolean networkAvailable = false;
            try {
                networkAvailable = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }

            try {
                if (networkAvailable) {
                    if (networkDialog != null && networkDialog.isShowing()) {

                        networkDialog.dismiss();
                    }

                    loadAllAds();
                    boolean autoUpdateCurrentAddress = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    if (ApplicationModules.getCurrentAddress(getActivity()) == null && autoUpdateCurrentAddress)
                        requestLocationByIp(true);
                    else
                        reloadAddresses();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }

        }
    };
    /**
     * Handles the unlock broadcast registered in onCreate by re-reading the lock preference and
     * resuming the drawer fragment, so both reflect changes made from the lock screen.
     */
    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean lockEnabled =
                    PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);

            if (lockEnabled) {

                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (drawerFragment != null) {
                drawerFragment.onResume();
            }
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received through a receiver
     * registered in code; each tick is forwarded to the shared time formatter.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            WeatherConstants.TimeFormatUpdater.onTimeTick();
        }
    };

    /**
     * Replaces whatever is in fragment_container. The back-stack entry is what the back and
     * navigation handlers count when deciding how to unwind.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {

        try {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack)
                transaction.addToBackStack(null);
            // commit throws IllegalStateException once the activity state has been saved; the
            // catch drops the transaction in that case instead of crashing.
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the ad only when one is loaded and the counter is 0 or a multiple of 3, e.g. counts 0,
     * 3 and 6 show while 1, 2, 4 and 5 load a new ad instead. The counter grows only when a loaded
     * ad was present.
     */
    private void showInterstitial() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
                interstitialAd.show();
            } else loadInterstitialAd();
            interstitialShowCount += 1;
        }
    }

    @Override
    public synchronized void handleBack() {

        navigateBack();
    }

    /**
     * Back order: pop a fragment if any; otherwise close an open drawer; otherwise let the exit
     * prompt helper run; otherwise show the exit dialog, unless the user chose to always exit.
     */
    public void navigateBack() {

        try {
            // popBackStack is asynchronous, so the count read after it still includes the entry
            // being popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitial();
                WeatherUtils.updateScreenState(MainActivity.this, false);
                // Because of that delay, a count of 1 or less means the stack is empty after the
                // pop, and the home title, menu icon, background and location controls are
                // restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    restoreBackground(false);
                    setTitleText(currentTitle);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateCurrentLocationViews();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationLocked(false);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);

            } else if (EmailIntentHelper.showIfNeeded(this, 1, WeatherConstants.exitPromptData, "" + getString(R.string.app_name) + " bggraph" + getString(R.string.version_code))) {
                // When the helper reports that it showed its prompt, closing waits for it through
                // the polling runnable.
                scheduleFinish();
            } else {
                // The "never show again" choice from the exit dialog is stored in this preference
                // file; when set, back closes the screen at once.
                SharedPreferences preferences = getSharedPreferences("com.calrelio.hbapps.weather.forecast.EXIT_APP_PREF", MODE_PRIVATE);
                boolean alwaysExit = preferences.getBoolean("EXIT_APP_SEL", false);
                if (!alwaysExit) {
                    showExitDialog();
                } else finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts polling every 100 ms until the exit prompt helper reports it has finished.
     */
    private void scheduleFinish() {

        handler.postDelayed(finishRunnable, 100);
    }

    // polls until the exit prompt reports it is done, then closes the activity
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // The finished flag is cleared before closing, so the next time the helper is used it
            // starts from false.
            if (EmailIntentHelper.isFinished()) {
                EmailIntentHelper.setFinished(false);
                handler.removeCallbacks(finishRunnable);
                finishRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Re-enables the title and shows the location icon only while the current-location preference
     * is on.
     */
    private void updateCurrentLocationViews() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the banner for the exit dialog ahead of time, so it can already be loaded when the
     * dialog opens; the listener hides or shows it depending on the load result.
     */
    private void loadExitAd() {

        if (UtilsLib.isNetworkConnect(getActivity())) {
            final AdListener listener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    super.onAdFailedToLoad(errorCode);
                    if (WeatherConstants.exitBannerAd != null)

                        WeatherConstants.exitBannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    if (WeatherConstants.exitBannerAd != null)
                        WeatherConstants.exitBannerAd.setVisibility(View.VISIBLE);
                }
            };
            WeatherConstants.exitBannerAd = AdHelper.createExitBannerAd(getActivity(), listener);
        }

    }

    /**
     * The exit dialog embeds the preloaded exit banner. The checkbox writes the "never show again"
     * choice as soon as it changes, Yes closes after a short delay, and No only cancels the
     * dialog.
     */
    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout adsContainer = dialogView.findViewById(R.id.ll_ads_container_exit);
        AdHelper.addAdView(adsContainer, WeatherConstants.exitBannerAd);
        CheckBox cbNeverShowAgain = dialogView.findViewById(R.id.cb_never_show_again);
        cbNeverShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor editor = getSharedPreferences("com.calrelio.hbapps.weather.forecast.EXIT_APP_PREF", MODE_PRIVATE).edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog is dismissed before the delayed finish, so it is not still attached
                // to the activity when that ends.
                exitDialog.dismiss();
                finishDelayed();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                dialog.cancel();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * When the gift ad isn't ready, a tap starts a new load, and the icon reappears once it
     * succeeds.
     */
    public void showGiftAd() {

        if (WeatherConstants.giftInterstitial != null && WeatherConstants.giftInterstitial.isLoaded()) {
            WeatherConstants.giftInterstitial.show();
        } else {
            loadGiftAd();
        }
    }

    /**
     * Finishes 150 ms later, letting the exit dialog's dismissal complete first.
     */
    private void finishDelayed() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Toolbar icon handler: with fragments stacked it pops one and shows the back icon if more
     * remain (the count still includes the one being popped), or restores the home state when none
     * will remain. Without fragments it toggles the drawer. Unlike back navigation, it never shows
     * an interstitial.
     */
    public void handleNavigationClick() {

        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(backgroundResId);
                WeatherUtils.updateScreenState(MainActivity.this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    restoreBackground(false);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateCurrentLocationViews();
                    setTitleText(currentTitle);
                    setLocationLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);

                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationItemSelected(NavigationAction action) {

        // The drawer sends null for actions that stay on this screen.
        if (action != null) switch (action) {
            // Location management opens the picker under code 110 with the drawer locked closed,
            // or the network dialog when offline.
            case MANAGER_LOCATION:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(MainActivity.this,
                            MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    MainActivity.this.overridePendingTransition(
                            R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            // Home selects pager item 1, the page for the first address; it then falls into
            // default, which only breaks.
            case HOME:
                viewPager.setCurrentItem(1);
            default:
                break;
        }

    }

    /**
     * Same picker launch as the title click and the drawer entry, but without the network check.
     */
    public void openLocationPicker() {

        Intent intent = new Intent(MainActivity.this,
                MyLocationActivity.class);
        startActivityForResult(intent, 110);
        MainActivity.this.overridePendingTransition(
                R.anim.enter_anim, R.anim.exit_anim);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Toggles clickability of both the location row and the title so that neither can open the
     * picker while locked.
     */
    public void setLocationLocked(boolean locked) {

        if (locked) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    // moves the advertisement entry to the end of the list, adding one if missing
    private void ensureAdItem(ArrayList<Address> addresses) {
        // Every list filled in this class passes through here, so the pager's last page is always
        // the advertisement.
        try {
            if (addresses == null) {

                addresses = new ArrayList<>();
            }

            Address adItem = null;
            // Only the first ad entry found is moved, e.g. [A, ad, B] becomes [A, B, ad].
            for (int idx = 0; idx < addresses.size(); idx++) {
                Address address = addresses.get(idx);
                if (address.isAdView()) {
                    adItem = addresses.remove(idx);
                    break;
                }

            }
            if (adItem != null) {
                addresses.add(adItem);

            } else {
                // With no ad entry in the list, one is created with the advertisement label and
                // its ad flag set.
                String text = getString(R.string.txt_advertisement);
                adItem = new Address(text, true);
                addresses.add(adItem);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Listener callback; the icon shows the given state directly, without reading the preference.
     */
    @Override
    public void onLockStateChanged(boolean locked, String tag) {

        if (locked) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else lockIcon.setImageResource(R.drawable.ic_unlock_home);
    }

    /**
     * Any Volley error clears the progress dialog so the screen is not left blocked.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        super.onErrorResponse(error);
        dismissProgressDialog();
    }

    /**
     * For an IP-location failure while the screen is alive, the spinner goes away; if no stored
     * address has coordinates, the saved address list is shown instead and the error message is
     * toasted.
     */
    @Override
    public void onRequestError(RequestType type, int errorCode, String errorMsg) {

        super.onRequestError(type, errorCode, errorMsg);
        if (type.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            dismissProgressDialog();
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {}.getType(), getActivity());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                showSavedAddresses();
                UtilsLib.showToast(this, errorMsg);
            }
        }
    }

    /**
     * Fallback view built from Preference's saved list, which is read twice, once for the null
     * check and once to add; any failure is swallowed.
     */
    private void showSavedAddresses() {

        try {
            dismissProgressDialog();
            addresses.clear();
            if (Preference.getAddressList(this) != null)
                addresses.addAll(Preference.getAddressList(this));
            ensureAdItem(addresses);
            setupViewPager();
        } catch (Exception e) {

        }

    }

    /**
     * Handles a successful IP lookup while the screen is alive. A response containing
     * "country_code" is taken as a location payload and stored as the current address. The list is
     * rebuilt and the pager updated as in addressReceiver, then the country name is saved.
     */
    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {

        super.onRequestSuccess(type, response, tag);
        try {
            if (type.equals(RequestType.CURRENT_LOCATION_IP) && active) {
                // Responses without this key are ignored, leaving any progress dialog up until
                // another callback clears it.
                if (response.contains("country_code")) {
                    locationIcon.setVisibility(View.VISIBLE);
                    LocationNetwork ipLocation = parseLocationNetwork(response);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivity());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                    }
                    try {
                        // The label is "city,country", e.g. Paris and France give "Paris,France";
                        // coordinates come from the same parsed response.
                        currentAddress.setFormatted_address(ipLocation.getCity() + "," + ipLocation.getCountry());
                        currentAddress.setGeometry(new Geometry(new Location(ipLocation.getLatitude(), ipLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivity());
                    } catch (Exception e) {
                        // If parsing failed, ipLocation is null and the lines above throw; the
                        // address then keeps its old label, or gets the generic current-location
                        // label if it had none.
                        if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress.setFormatted_address(
                                    getString(R.string.txt_current_location));
                        }
                    }

                    // Saved again outside the inner try, so the fallback label is also stored.
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivity());
                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getActivity()));
                    ensureAdItem(addresses);
                    dismissProgressDialog();
                    if (pagerAdapter == null) {
                        setupViewPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }

                    // Same jump-and-rebind steps as addressReceiver, followed by a scroll to the
                    // widget's address when the screen was opened from a widget.
                    if (viewPager != null && addresses.size() >= 2 && pendingLocationSwitch) {
                        pendingLocationSwitch = false;
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.bindFragment(1);
                    }
                    if (hasWidget) {
                        scrollToAddress(widgetLocation);
                    }

                    // Any exception here, including a null ipLocation, lands in the outer catch,
                    // so the country is saved only when parsing worked.
                    GeoPlaceStore.saveCountryName(this, ipLocation.getCountry());

                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Parses the text into a JsonObject first and then maps that onto LocationNetwork; any parse
     * error is logged and null is returned.
     */
    private LocationNetwork parseLocationNetwork(String response) {

        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            Type jsonType = new TypeToken<LocationNetwork>() {
            }.getType();
            JsonObject jsonObject = gson.fromJson(response,
                    JsonObject.class);
            locationNetwork = gson.fromJson(jsonObject, jsonType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    /**
     * Seeds the famous-city store from the bundled "Famous_Cities" text file only when the store
     * is null or empty, so this runs once per empty store.
     */
    public void loadFamousCities() {

        List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
        if (famousCities == null || famousCities.isEmpty()) {
            GeoPlaceStore.saveFamousCities(this, WeatherUtils.readTextFile(this, "Famous_Cities"));
        }
    }


    /**
     * Opens the radar for the address on the current page under request code 888. The ad page uses
     * the entry before it, and an address without coordinates gets 0.0, 0.0 so that a key can
     * still be built.
     */
    public void openRadarMap() {

        if (pagerAdapter != null) {

            try {
                // The adapter maps the pager position to a list index, which differs from the
                // one-page offset used when scrolling.
                int pos = pagerAdapter.toRealPosition(viewPager.getCurrentItem());
                Address address = addresses.get(pos);
                // The ad entry is last, so the entry before it is the last real address; the size
                // check leaves a list holding only the ad entry unchanged.
                if (address.isAdView() && addresses.size() >= 2) {
                    address = addresses.get(pos - 1);
                }
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    address.setGeometry(new Geometry(location));
                }
                // The radar screen receives only this key, derived from latitude and longitude by
                // WeatherUtils.getLocationKey.
                String addressId = WeatherUtils.getLocationKey(address.getGeometry().getLocation()
                        .getLat(), address.getGeometry().getLocation().getLng());

                Intent intent = new Intent(getActivity(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

    }

    /**
     * Syncs the toggle icon with the auto-background preference: when on, the current weather page
     * redraws its own background; when off, the blue background is loaded. The drawer views are
     * refreshed in both cases.
     */
    public void refreshBackground() {

        if (autoChangeBgView != null) {
            final boolean autoChange = PreferenceHelper.getBooleanSPR("key_auto_change_bg", this, true);
            if (autoChange) {
                autoChangeBgView.setImageResource(R.drawable.ic_auto_change_bg);
                // Only a WeatherHomeFragment page can redraw its background; other pages, such as
                // the ad page, are skipped.
                if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof WeatherHomeFragment) {
                    try {
                        ((WeatherHomeFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refreshBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                autoChangeBgView.setImageResource(R.drawable.ic_auto_change_bg_on);
                WeatherUtils.loadBackground(MainActivity.this, R.color.blue_background_2, homeImage);
            }

        }
        if (drawerFragment != null) {
            drawerFragment.refreshViews();
        }
    }

    /**
     * Stores the mode as off before refreshBackground reads it, so the icon and background switch
     * together.
     */
    private void disableAutoChangeBg() {

        PreferenceHelper.saveBooleanSPR("key_auto_change_bg", false, this);
        refreshBackground();
        WeatherUtils.loadBackground(MainActivity.this, R.color.blue_background_2, homeImage);
    }

    /**
     * restoreBackground falls back to bg1 when this is 0.
     */
    public int getBackgroundResId() {

        return backgroundResId;
    }
}
