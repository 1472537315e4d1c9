/*
 * Creates banner views and an interstitial from one shared AdRequest and places banners into
 * containers. createBannerAd starts loading at once, and callers learn the result through the
 * AdListener they pass; showAd uses that listener to reveal its container only after a load.
 * addAdView moves an existing banner from any previous parent into a new container, so one AdView
 * can be shared between screens.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.helpers.ads.AdDimensions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/** Requests the banner, exit, gift and interstitial ads. */
public class AdHelper {
    /**
     * Built once and reused by every load in this class.
     */
    public static AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        return adView;
    }

    /** The exit dialog's banner, as tall as MainActivity measured for it. */
    public static AdView createExitBannerAd(Context context, AdListener listener) {
        AdView adView = createBannerAd(context, listener);
        // The stored height is in dp and is scaled to pixels, so 250 at density 2.0 gives 500 px.
        adView.setMinimumHeight((int) (AdDimensions.adHeight * context.getResources().getDisplayMetrics().density));
        return adView;
    }

    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        // Loading starts here; the caller keeps the returned ad and shows it later.
        interstitialAd.loadAd(adRequest);
        return interstitialAd;
    }

    /** Moves the ad view into the container; without an ad (no network) the container stays empty. */
    public static void addAdView(ViewGroup container, AdView adView) {
        if (adView == null) {
            return;
        }
        // A view can have only one parent, so it is detached first; otherwise addView would throw.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the container so that it holds only this ad.
        container.removeAllViews();
        container.addView(adView);
    }

    /** Fills the container with a banner while that ad place is enabled; it shows only once loaded. */
    public static void showAd(final ViewGroup container, boolean enabled) {
        // Hidden first, so a disabled place or an ad that never loads leaves no empty space.
        container.setVisibility(View.GONE);
        if (enabled) {
            addAdView(container, createBannerAd(container.getContext(), new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    container.setVisibility(View.VISIBLE);
                }
            }));
        }
    }
}
