/*
 * Renders the real app under native graphics on a fixed 400 by 760 dp extra-high-density screen,
 * so the decor view can be drawn into a bitmap. It launches with two addresses, waits on real time
 * for network-fed forecast text, then dumps what is visibly on screen. It asserts nothing beyond
 * the wait not timing out.
 */
package com.calrelio.hbapps.weather.forecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.network.ServiceConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stubs/ services, two saved addresses, MainActivity launched,
 * the screen's texts printed and its picture written to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // These are the bases AppTestBase's @Before pointed at the local stub server.
        System.out.println("Services: " + ServiceConfig.FORECAST_BASE + ", " + ServiceConfig.GEOCODE_BASE
                + ", " + ServiceConfig.IP_LOCATION_BASE);
        saveAddresses(address("London, United Kingdom", 51.5074, -0.1278),
                address("Tokyo, Japan", 35.6762, 139.6503));
        MainActivity activity = startMain();
        // Uses waitFor rather than settle because the forecast arrives on network threads; more
        // than ten texts under the pager counts as loaded.
        waitFor("the forecast", () -> activity.findViewById(R.id.pager).isShown()
                && texts(activity.findViewById(R.id.pager)).size() > 10);
        // Extra looper time lets delayed main-looper work finish before the capture.
        settle(3000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== Main screen texts:");
        printShown(screen);
        // The bitmap matches the decor view's laid-out size; NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; if target/ is missing,
        // FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + png.getAbsolutePath());
    }

    /** Prints the texts of the TextViews that are on the screen (not on the pager's other pages). */
    private static void printShown(View view) {
        // A false getGlobalVisibleRect means no part is on screen, and the whole subtree is
        // skipped with it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            // Newlines become spaces, so each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
