/*
 * Before each test, starts the stub HTTP server once per JVM and rewrites the static ServiceConfig
 * bases to reach it. It offers helpers to save addresses, launch MainActivity, and advance the
 * main looper either by fake time (settle) or against real time while other threads answer
 * (waitFor). texts collects visible text so tests can assert on what a view tree shows.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.database.Preference;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.location.Geometry;
import com.calrelio.hbapps.weather.forecast.models.location.Location;
import com.calrelio.hbapps.weather.forecast.network.ServiceConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServices;

/** Starts the stubs/ services once, points the app at them, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so the server outlives any one test instance; 0 means not started, and start returns
     * the port it bound.
     */
    private static int port;
    protected Application app;

    @Before
    public void pointServicesAtStubs() throws Exception {
        if (port == 0) {
            port = new StubServices().start(0);
        }
        // Rewritten before every test because the ServiceConfig fields are static and some tests
        // change them, as ipFailureFallsBackToSavedList does.
        String base = "http://127.0.0.1:" + port;
        ServiceConfig.FORECAST_BASE = base + "/forecast/";
        ServiceConfig.GEOCODE_BASE = base + "/geocode/json";
        ServiceConfig.IP_LOCATION_BASE = base + "/ip";
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the name and coordinates are set; the second constructor argument is passed as false.
     */
    protected static Address address(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    protected void saveAddresses(Address... addresses) {
        for (Address address : addresses) {
            // Stored through Preference.addAddress, so this must run before startMain for the
            // activity to load them.
            Preference.addAddress(app, address);
        }
    }

    protected MainActivity startMain() {
        // setup() runs create, start and resume; the two seconds of looper time then run the work
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
        return controller.get();
    }

    /** Runs the main looper's tasks due within the given time. */
    protected static void settle(long millis) {
        // Advances the paused main looper's fake clock and runs tasks due in that window, with no
        // real waiting, so work on other threads may still be pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while network threads answer. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 20 s real-time limit; each pass runs due main-looper tasks, then sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Only the view's own visibility is checked, not its position, so off-screen pager pages
        // are included, unlike AppStart.printShown. A hidden parent still prunes its subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
