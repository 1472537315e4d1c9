/*
 * Static helpers used across the app: unit conversions from the raw forecast units, mapping
 * forecast icon codes to drawables, text formatting, reading JSON and assets, device state checks,
 * widget refresh and dialogs. Most methods are stateless. The one shared state is the progress
 * dialog: showProgressDialog creates it and the fragments' request callbacks close it through
 * dismissProgressDialog, so at most one is on screen.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.widgets.KWidgetProvider;
import com.calrelio.hbapps.weather.forecast.widgets.NewWidgetProviderTrans;
import com.calrelio.hbapps.weather.forecast.widgets.WidgetProvider;
import com.calrelio.hbapps.weather.forecast.widgets.WidgetProviderTrans;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions, icon/background lookup, formatting and small Android helpers. Raw forecast values
 * are Fahrenheit, mph, inches and hPa.
 */
public class WeatherUtils {
    /**
     * Public so that result handlers compare against the same constant.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1102;
    /**
     * Sixteen compass points, 22.5° apart, starting at north and going clockwise.
     */
    private static final String[] WIND_DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    /**
     * Only one dialog exists at a time, and it holds the context it was created with until
     * dismissed.
     */
    private static ProgressDialog progressDialog;

    // Units

    public static double toCelsius(double fahrenheit) {
        // Double arithmetic, so 212 gives 100 and 32 gives 0 with no integer truncation.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double convertCelsiusToFahrenheit(double celsius) {
        // Inverse of toCelsius: 100 gives 212.
        return celsius * 9 / 5 + 32;
    }

    public static String formatTemperature(long temperature) {
        // Adds no rounding or unit sign; the caller passes an already rounded value.
        return String.valueOf(temperature);
    }

    public static double toKmh(double mph) {
        // 1 mph is 1.609344 km/h and 0.44704 m/s, so 25 mph gives 40.23 km/h or 11.18 m/s.
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toMillimeters(double inches) {
        // 1 inch is 25.4 mm, so 0.2 in gives 5.08 mm.
        return inches * 25.4;
    }

    public static long toMmHg(double hPa) {
        // Rounded to whole mmHg: 1013.25 hPa gives 760.
        return Math.round(hPa * 0.750062);
    }

    public static double toAtm(double hPa) {
        // Rounded to two decimals: 1000 hPa is 0.98692 atm and gives 0.99.
        return Math.round(hPa / 1013.25 * 100) / 100.0;
    }

    public static long toMbar(double hPa) {
        // 1 hPa equals 1 mbar, so the value is only rounded.
        return Math.round(hPa);
    }

    public static String getWindDirection(double bearing, Context context) {
        // The double modulo maps negative bearings into 0–360 before dividing by 22.5. For
        // example, -30 becomes 330, and 14.67 rounds to 15, giving "NNW"; 350 rounds to 16, which
        // the final % 16 wraps to "N". The context is not used.
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 22.5) % 16;
        return WIND_DIRECTIONS[index];
    }

    // Forecast icons ("clear-day", "partly-cloudy-night", "rain", ...)

    private static final String[] ICON_KINDS = {"clear-day", "clear-night", "partly-cloudy-day",
            "partly-cloudy-night", "rain", "snow", "sleet", "hail", "fog", "wind", "thunderstorm", "tornado"};
    /**
     * One entry per ICON_KINDS entry in the same order, plus a last cloudy entry for unknown
     * codes; sleet and hail share the snow drawable, and tornado shares the thunderstorm one.
     * BACKGROUNDS uses the same layout, so all three arrays must stay aligned.
     */
    private static final int[] ICONS = {R.drawable.ic_clear_day, R.drawable.ic_clear_night,
            R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night, R.drawable.ic_rain,
            R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_fog, R.drawable.ic_wind,
            R.drawable.ic_thunderstorm, R.drawable.ic_thunderstorm, R.drawable.ic_cloudy};
    private static final int[] BACKGROUNDS = {R.drawable.bg_clear_day, R.drawable.bg_clear_night,
            R.drawable.bg_partly_cloudy_day, R.drawable.bg_partly_cloudy_night, R.drawable.bg_rain,
            R.drawable.bg_snow, R.drawable.bg_snow, R.drawable.bg_snow, R.drawable.bg_fog, R.drawable.bg_wind,
            R.drawable.bg_thunderstorm, R.drawable.bg_thunderstorm, R.drawable.bg_cloudy};

    /** Index of the icon's kind in ICON_KINDS; unknown icons take the last (cloudy) entry. */
    private static int iconKind(String icon) {
        // "rain" gives 4; null or a code that is not listed, such as "cloudy", gives 12, the
        // cloudy slot.
        int i = java.util.Arrays.asList(ICON_KINDS).indexOf(icon);
        return i < 0 ? ICON_KINDS.length : i;
    }

    public static int getIconResource(String icon) {
        return ICONS[iconKind(icon)];
    }

    public static int getBackgroundResource(String icon) {
        return BACKGROUNDS[iconKind(icon)];
    }

    /** The summary in the app's language: a string resource "summary_<words>" if one exists. */
    public static String translateSummary(String summary, Context context) {
        if (summary == null) {
            return "";
        }
        // Lowercased with Locale.ENGLISH so the device language cannot change letters (such as the
        // Turkish dotted i), and each run of other characters becomes one underscore. "Partly
        // Cloudy" gives summary_partly_cloudy and "Clear." gives summary_clear_.
        String name = "summary_" + summary.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for a missing resource, so summaries without a translation show
        // unchanged.
        return id != 0 ? context.getString(id) : summary;
    }

    public static void loadBackground(Context context, int resId, ImageView imageView) {
        // The context is not used; the drawable is set directly.
        imageView.setImageResource(resId);
    }

    // Dates; forecast times are in seconds, timeZone is an id such as "Europe/Paris"

    public static String formatDate(long millis, String timeZone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // An unknown id makes TimeZone fall back to GMT rather than fail.
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }

    public static String getDayOfWeek(long timeSeconds, String timeZone, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        // The 1000L keeps the multiplication in long while seconds become the milliseconds that
        // Date takes.
        return format.format(new Date(timeSeconds * 1000L));
    }

    // Data

    /** Returns null when the text is not a forecast. */
    public static WeatherEntity parseWeatherData(String json) {
        try {
            // Any exception from Gson, such as one for malformed JSON, is caught and turned into
            // null.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The id of an address: RadarActivity receives it as ADDRESS_ID and RadarPresenter matches it. */
    public static String getLocationKey(double latitude, double longitude) {
        // Uses Double's text form, so 48.85 and 2.35 give "48.85,2.35"; two addresses match only
        // when both doubles are exactly equal.
        return latitude + "," + longitude;
    }

    public static String readTextFile(Context context, String assetName) {
        // try-with-resources closes the asset stream on every path.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; until then, chunks of up to 4096 bytes are
            // copied.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 only after all bytes are in, so a multi-byte character split across
            // buffers stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset gives an empty string, which callers cannot tell apart
            // from an empty file.
            return "";
        }
    }

    // System state

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before Build.VERSION_CODES.M the permission is granted at install and canDrawOverlays
        // does not exist, so the check short-circuits to true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The result comes back to the activity (and its fragments) with request code 1102. */
    public static void requestOverlayPermission(Activity activity) {
        // The package: URI opens the overlay settings for this app only.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    /** Asks every placed widget of the four providers to update. */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each provider class gets its own broadcast with its own widget ids; a provider with no
        // placed widgets gets an empty id array.
        Class<?>[] providers = {WidgetProvider.class, NewWidgetProviderTrans.class, KWidgetProvider.class,
                WidgetProviderTrans.class};
        for (Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // The explicit component means only that provider receives the update.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /** Keeps the screen on while a detail page shows; false clears it. */
    public static void updateScreenState(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Views and dialogs

    /** Sizes a dialog's content to a percentage of the screen; -1 leaves that side wrapping. */
    public static void resizeDialog(Context context, View view, int widthPercent, int heightPercent) {
        if (widthPercent > 0) {
            // Only minimums are set, so content can still grow. Int math: a 1080 px wide screen at
            // 90 gives 972 px.
            view.setMinimumWidth(DisplayUtils.getScreenWidth(context) * widthPercent / 100);
        }
        if (heightPercent > 0) {
            view.setMinimumHeight(DisplayUtils.getScreenHeight(context) * heightPercent / 100);
        }
    }

    public static void addFragment(FragmentManager manager, String tag, Fragment fragment, int containerId) {
        // commitAllowingStateLoss lets the add run even after the activity has saved its state,
        // where commit would throw; the add is then lost if that state is restored.
        manager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** The activity's non-cancelable "loading" dialog. */
    public static MaterialDialog buildMaterialDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .content(R.string.alert_loading_data)
                .cancelable(false)
                .build();
    }

    public static void showProgressDialog(Context context, String message) {
        // Closes any earlier dialog first, so a second show never leaves an orphaned one on
        // screen.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // Skips a dialog that was never shown or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
                // the window may already be gone with its activity
            }
        }
        // Cleared in every case so that the old context is not kept.
        progressDialog = null;
    }
}
