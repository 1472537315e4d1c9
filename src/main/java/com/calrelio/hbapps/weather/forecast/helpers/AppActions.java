/*
 * Starts share and store intents. Every start adds FLAG_ACTIVITY_NEW_TASK, so any Context can be
 * passed, not only an activity. Store links go through openStore, which first tries the market:
 * URI for the store app and, when no activity handles it, opens the matching web URL instead.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calrelio.hbapps.weather.forecast.R;

/** Store and share intents. Each opens the store app, or the store web page without it. */
public class AppActions {
    private static final String DEVELOPER = "Calrelio";

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Shares a store web link built from this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void rateApp(Context context) {
        openDetails(context, context.getPackageName());
    }

    public static void openProVersion(Context context) {
        // Targets this app's package name with ".pro" appended.
        openDetails(context, context.getPackageName() + ".pro");
    }

    public static void openMoreApps(Context context) {
        openStore(context, "market://search?q=pub:" + DEVELOPER,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER);
    }

    private static void openDetails(Context context, String packageName) {
        openStore(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    private static void openStore(Context context, String marketUri, String webUri) {
        try {
            // An ActivityNotFoundException from the web URI is not caught here and reaches the
            // caller.
            startView(context, marketUri);
        } catch (ActivityNotFoundException e) {
            startView(context, webUri);
        }
    }

    private static void startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
