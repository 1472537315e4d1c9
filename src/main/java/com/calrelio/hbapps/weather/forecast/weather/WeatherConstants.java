/*
 * Holds process-wide static state shared by screens: a feedback address, ad views and an
 * interstitial, an exit prompt string, a lock screen flag, and three observer registries. Each
 * registry keeps a list without duplicates (by equals) and its notify methods loop over a copy of
 * that list. An object stays registered until unregister is called, so every register should be
 * paired with an unregister.
 */
package com.calrelio.hbapps.weather.forecast.weather;

import com.calrelio.hbapps.weather.forecast.fragments.BaseFragment;
import com.calrelio.hbapps.weather.forecast.weather.listeners.distance.DistanceUnitListener;
import com.calrelio.hbapps.weather.forecast.weather.listeners.temperature.TemperatureUnitListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants, the shared ad views and the unit change updaters.
 */
public class WeatherConstants {
    /**
     * The tests expect this as the mailto data of both the feedback and the problem-report
     * intents.
     */
    public static final String FEEDBACK_EMAIL = "feedback@example.com";

    public static AdView adView;
    /**
     * Nothing here assigns the ad views. The tests null them before a launch and then find them
     * created by the activity and hidden after failed loads.
     */
    public static AdView topBannerAd;
    public static AdView bottomBannerAd;
    public static AdView exitBannerAd;
    public static InterstitialAd giftInterstitial;
    // Exit prompt configuration; null until set, so no prompt is shown.
    public static String exitPromptData;
    public static boolean lockScreenToggled;

    public static class TemperatureUnitUpdater {
        /**
         * Static, so listeners outlive any one screen; register checks contains first, so each
         * listener is called at most once per notify.
         */
        private static final List<TemperatureUnitListener> listeners = new ArrayList<>();

        public static void register(TemperatureUnitListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(TemperatureUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // Loops over a snapshot, so a listener that registers or unregisters during its
            // callback causes no ConcurrentModificationException; listeners added mid-pass are not
            // called until the next notify.
            for (TemperatureUnitListener listener : new ArrayList<>(listeners)) {
                listener.onTemperatureUnitChanged();
            }
        }
    }

    /**
     * Same contract as TemperatureUnitUpdater, for distance unit listeners.
     */
    public static class DistanceUnitUpdater {
        private static final List<DistanceUnitListener> listeners = new ArrayList<>();

        public static void register(DistanceUnitListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public static void unregister(DistanceUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            for (DistanceUnitListener listener : new ArrayList<>(listeners)) {
                listener.onDistanceUnitChanged();
            }
        }
    }

    /**
     * Fragments are called directly rather than through an interface; the two notify methods are
     * separate passes over the same list.
     */
    public static class TimeFormatUpdater {
        private static final List<BaseFragment> fragments = new ArrayList<>();

        public static void register(BaseFragment fragment) {
            if (!fragments.contains(fragment)) fragments.add(fragment);
        }

        public static void unregister(BaseFragment fragment) {
            fragments.remove(fragment);
        }

        public static void notifyChanged() {
            for (BaseFragment fragment : new ArrayList<>(fragments)) {
                fragment.updateSunTimes();
            }
        }

        /**
         * Refreshes only the time label, not the sun times; it also loops over a copy.
         */
        public static void onTimeTick() {
            for (BaseFragment fragment : new ArrayList<>(fragments)) {
                fragment.updateTimeLabel();
            }
        }
    }
}
