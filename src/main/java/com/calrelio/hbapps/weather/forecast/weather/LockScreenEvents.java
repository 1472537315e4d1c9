/*
 * Three process-wide registries, one for each swipe phase, each keeping its listeners in insertion
 * order without duplicates. Being static, they outlive any one lock screen, so a listener stays
 * registered until it is unregistered.
 */
package com.calrelio.hbapps.weather.forecast.weather;

import com.calrelio.hbapps.weather.forecast.weather.events.cancel.SwipeCancelListener;
import com.calrelio.hbapps.weather.forecast.weather.events.end.SwipeEndListener;
import com.calrelio.hbapps.weather.forecast.weather.events.start.SwipeStartListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's swipe listeners.
 */
public class LockScreenEvents {
    public static final Registry<SwipeStartListener> swipeStartListeners = new Registry<>();
    public static final Registry<SwipeCancelListener> swipeCancelListeners = new Registry<>();
    public static final Registry<SwipeEndListener> swipeEndListeners = new Registry<>();

    public static class Registry<T> {
        /**
         * A plain ArrayList, so callers on more than one thread need their own locking.
         */
        private final List<T> listeners = new ArrayList<>();

        public void register(T listener) {
            // Duplicates are detected with equals, so registering the same listener twice keeps a
            // single entry.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void unregister(T listener) {
            // Removes the first equal entry; a listener that is not registered is ignored.
            listeners.remove(listener);
        }
    }
}
