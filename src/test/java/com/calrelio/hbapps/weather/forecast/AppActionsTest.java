/*
 * Robolectric tests of MainActivity's user actions: the drawer entries and page icons that start
 * share, store and mail intents, the launch-counted upgrade prompt, the exit dialog on back, and
 * ads that never load. Most tests save an address, launch through AppTestBase and clear the shadow
 * application's queue of started activities. They then click views and check the next started
 * intent or the latest dialog. WeatherConstants statics and the default shared preferences carry
 * state between launches, and the preferences keys are what the tests read back.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class AppActionsTest extends AppTestBase {
    private static final String PKG = "com.calrelio.hbapps.weather.forecast";

    /**
     * exitPromptData is static, so a value left by exitPromptWithDataFinishesOnceClosed would
     * change what back does in later tests in the same process.
     */
    @After
    public void clearExitPrompt() {
        WeatherConstants.exitPromptData = null;
    }

    @Test
    public void drawerActionsStartTheirIntents() {
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        MainActivity activity = startMain();
        ShadowApplication shadowApp = shadowOf(app);
        // Drops intents queued during start-up, so each getNextStartedActivity below returns the
        // one started by the click just made.
        shadowApp.clearNextStartedActivities();

        activity.findViewById(R.id.llShare).performClick();
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The click starts a chooser; the actual SEND intent travels inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG,
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.llRate).performClick();
        // viewed pops the next started intent, asserts ACTION_VIEW and returns its data; rate and
        // more-apps both use the store's market scheme.
        assertEquals("market://details?id=" + PKG, viewed(shadowApp));
        activity.findViewById(R.id.llMoreApp).performClick();
        assertEquals("market://search?q=pub:Calrelio", viewed(shadowApp));

        activity.findViewById(R.id.llfeedback).performClick();
        // Feedback and problem report send different exact subjects and bodies to the same mail
        // address.
        assertMail(shadowApp.getNextStartedActivity(), "Weather feedback bggraph1",
                "Tell us what you think of Weather:");
        activity.findViewById(R.id.llReportProblem).performClick();
        assertMail(shadowApp.getNextStartedActivity(), "Weather problem report bggraph1",
                "Describe the problem (place, time and what looked wrong):");

        activity.findViewById(R.id.llRemoveAds).performClick();
        // Remove Ads opens a MaterialDialog rather than going to the store directly; its title
        // text identifies it as the upgrade dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView())
                .contains(app.getString(R.string.lbl_get_pro_version_title)));
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // Button handling runs on the main looper, so it must be drained before the store intent
        // can be read.
        settle(10);
        assertEquals("market://details?id=" + PKG + ".pro", viewed(shadowApp));
        // Accepting here also sets the same disable flag that stops the launch-time prompt in the
        // next test.
        assertTrue(prefs().getBoolean("GET_PRO_APP_VERSION_DISABLE", false));
    }

    @Test
    public void pageIconsShareAndRateWithWebFallback() {
        saveAddresses(address("Paris, France", 48.8566, 2.3522));
        MainActivity activity = startMain();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearNextStartedActivities();

        activity.findViewById(R.id.iv_share_home).performClick();
        Intent share = shadowApp.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG,
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Without a store app the market:// link finds no activity, and the web page opens.
        String web = "https://play.google.com/store/apps/details?id=" + PKG;
        // Only the web form of the store page resolves, to a fake browser entry; the market-scheme
        // intent resolves to nothing.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From now on startActivity fails with ActivityNotFoundException for any intent that
        // resolves to nothing, which is what sends the rate icon to its web link.
        shadowApp.checkActivities(true);
        activity.findViewById(R.id.iv_rate_home).performClick();
        assertEquals(web, viewed(shadowApp));
        // The rate click must have queued just the one web intent.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void proPromptShowsOnThirdLaunchThenStopsOnceTurnedOff() {
        // With fresh preferences the first two launches show nothing; each launch advances
        // GET_PRO_APP_VERSION.
        assertNull(launchForProPrompt());
        assertNull(launchForProPrompt());
        MaterialDialog prompt = launchForProPrompt();
        assertNotNull(prompt);
        // The 3rd launch moves the stored count to 5, so the next prompt comes at 10.
        assertEquals(5, prefs().getInt("GET_PRO_APP_VERSION", 0));
        shadowOf(app).clearNextStartedActivities();
        prompt.getActionButton(DialogAction.NEGATIVE).performClick(); // "Later" stores nothing
        settle(10);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(launchForProPrompt());
        // The fourth launch moves the count only one step, from 5 to 6, and shows no prompt.
        assertEquals(6, prefs().getInt("GET_PRO_APP_VERSION", 0));

        // Seeding 9 makes the next launch reach 10, where the prompt appears again, now with a
        // neutral "No, thanks" button.
        prefs().edit().putInt("GET_PRO_APP_VERSION", 9).commit();
        prompt = launchForProPrompt();
        assertEquals("No, thanks", prompt.getActionButton(DialogAction.NEUTRAL).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        prompt.getActionButton(DialogAction.NEUTRAL).performClick();
        settle(10);
        // Declining starts nothing and only turns the prompt off.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs().getBoolean("GET_PRO_APP_VERSION_DISABLE", false));
        prefs().edit().putInt("GET_PRO_APP_VERSION", 14).commit();
        // Once disabled, a launch neither prompts nor advances the count: 14 stays 14.
        assertNull(launchForProPrompt());
        assertEquals(14, prefs().getInt("GET_PRO_APP_VERSION", 0));
    }

    @Test
    public void backShowsExitDialogAndNeverShowAgainFinishesAtOnce() {
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        MainActivity activity = startMain();
        // With exitPromptData null, back shows the app's own support-library exit dialog, not the
        // framework one used for the prompt.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The exit banner from the never-filling ad stub sits in the dialog, hidden.
        LinearLayout adBox = dialog.findViewById(R.id.ll_ads_container_exit);
        // The dialog hosts the very same static AdView instance, not a copy.
        assertSame(WeatherConstants.exitBannerAd, adBox.getChildAt(0));
        assertEquals(View.GONE, WeatherConstants.exitBannerAd.getVisibility());
        // Cancelling dismisses the dialog once the looper runs, and the activity stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        // Ticking the box is stored at once, before any button is pressed.
        assertTrue(exitPrefs().getBoolean("EXIT_APP_SEL", false));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // Confirming does not finish at once: the finish comes between 100 and 200 ms of looper
        // time later.
        assertFalse(activity.isFinishing());
        settle(100);
        assertTrue(activity.isFinishing());

        // With EXIT_APP_SEL stored, a new activity finishes on back without any dialog; reset
        // makes getLatestDialog reflect only this launch.
        ShadowDialog.reset();
        MainActivity next = startMain();
        next.onBackPressed();
        assertTrue(next.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitPromptWithDataFinishesOnceClosed() {
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        MainActivity activity = startMain();
        // Set after launch, so it affects only the back press, which then shows a framework
        // AlertDialog with this text.
        WeatherConstants.exitPromptData = "Before you go: try our other apps";
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof android.app.AlertDialog && prompt.isShowing());
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Before you go: try our other apps"));
        // Even 500 ms of looper time does not close the app while the prompt is up; only its
        // positive button leads to finish.
        settle(500);
        assertFalse(activity.isFinishing());
        ((android.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(150);
        assertTrue(activity.isFinishing());
        // The prompt path never writes the never-show-again choice.
        assertFalse(exitPrefs().contains("EXIT_APP_SEL"));
    }

    @Test
    public void adsRequestedAfterStartNeverFillSoTheirViewsHide() {
        // Nulling the shared ad views lets the checks below see views created by this launch only.
        WeatherConstants.topBannerAd = WeatherConstants.bottomBannerAd = WeatherConstants.exitBannerAd = null;
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        // After one second the top banner is still unset, so the ad views are created later; by
        // two seconds all exist.
        assertNull(WeatherConstants.topBannerAd);
        settle(1000);
        MainActivity activity = controller.get();
        for (View ad : new View[]{WeatherConstants.topBannerAd, WeatherConstants.bottomBannerAd,
                WeatherConstants.exitBannerAd}) {
            // A null view would throw here, so this also proves all three banners were created;
            // each is GONE after its failed load.
            assertEquals(View.GONE, ad.getVisibility());
        }
        // The gift icon hides because the interstitial never loaded.
        assertFalse(WeatherConstants.giftInterstitial.isLoaded());
        View gift = activity.findViewById(R.id.iv_gift_home);
        assertEquals(View.GONE, gift.getVisibility());
        // The shown page asked AdHelper for its bottom banner, which failed, so the box hides.
        ViewGroup pager = activity.findViewById(R.id.pager);
        // Counts the pages whose bottom box holds an AdView; every box is GONE either way, but at
        // least one page must have made a request.
        int requested = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup box = pager.getChildAt(i).findViewById(R.id.ll_AdView_Botton);
            assertEquals(View.GONE, box.getVisibility());
            if (box.getChildCount() > 0 && box.getChildAt(0) instanceof AdView) requested++;
        }
        assertTrue(requested > 0);
        // Tapping the (hidden) gift icon asks for a new gift ad, which fails again.
        gift.performClick();
        settle(100);
        assertEquals(View.GONE, gift.getVisibility());
    }

    /** One launch of the app; returns the pro-version prompt if it showed. */
    private MaterialDialog launchForProPrompt() {
        // Reset so getShownDialogs lists only this launch's dialogs.
        ShadowDialog.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        MaterialDialog prompt = null;
        // Keeps the last MaterialDialog still showing; the title check below confirms it is the
        // upgrade prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()) prompt = (MaterialDialog) dialog;
        }
        if (prompt != null) {
            assertTrue(texts(prompt.getWindow().getDecorView())
                    .contains(app.getString(R.string.lbl_get_pro_version_title)));
        }
        // Tearing the activity down makes each call one full launch-and-exit cycle, so the next
        // call counts as a new launch.
        controller.pause().stop().destroy();
        return prompt;
    }

    private SharedPreferences exitPrefs() {
        // The exit dialog's own preferences file, named from the package; mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(PKG + ".EXIT_APP_PREF", 0);
    }

    private String viewed(ShadowApplication shadowApp) {
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * The intent must be SENDTO with mailto data; subject and body are compared exactly.
     */
    private static void assertMail(Intent mail, String subject, String body) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + WeatherConstants.FEEDBACK_EMAIL, mail.getDataString());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
