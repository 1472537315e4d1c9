/*
 * Checks RadarActivity, opened from a home page's radar preview or directly with an ADDRESS_ID
 * extra: which address and layer it shows, the URL its WebView loads, moving between addresses,
 * the layer menu, the temperature legend, and the result it returns. Every test starts with
 * London, Paris and Tokyo saved, so on the home pager an address's page is its index plus one. URL
 * checks look only for substrings with the coordinates, the overlay layer and the units.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.activities.MyLocationActivity;
import com.calrelio.hbapps.weather.forecast.activities.radar.RadarActivity;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.helpers.radar.RadarConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home page's radar preview opens RadarActivity (request 888) for its address. */
public class RadarTest extends AppTestBase {

    @Before
    public void saveThreeAddresses() {
        saveAddresses(address("London, United Kingdom", 51.5074, -0.1278), address("Paris, France", 48.8566, 2.3522),
                address("Tokyo, Japan", 35.6762, 139.6503));
    }

    /**
     * Resets the static flag the offline test sets, which would otherwise carry into later tests
     * in the same JVM.
     */
    @After
    public void onlineMode() {
        RadarConfig.offlineMode = false;
    }

    @Test
    public void previewOpensTheRadarOfItsAddressWhichMovesAroundAndReturnsItsName() {
        // WIND stored beforehand makes both the preview and the radar use the wind overlay.
        PreferenceHelper.setRadarType(app, "WIND");
        MainActivity main = startMain();
        // Page 2 holds Paris, the second address; instantiateItem gets the fragment at that
        // position so its view can be searched.
        main.getPager().setCurrentItem(2);
        settle(1000);
        View page = ((android.support.v4.app.Fragment) main.getPager().getAdapter()
                .instantiateItem(main.getPager(), 2)).getView();
        ViewGroup preview = page.findViewById(R.id.web_radar_address);
        // The preview adds its WebView later, so the test polls for a child with a loaded URL.
        waitFor("the radar preview", () -> preview.getChildCount() > 0
                && shadowOf((WebView) preview.getChildAt(0)).getLastLoadedUrl() != null);
        String previewUrl = shadowOf((WebView) preview.getChildAt(0)).getLastLoadedUrl();
        assertTrue(previewUrl, previewUrl.contains("lat=48.8566&lon=2.3522") && previewUrl.contains("overlay=wind"));
        // Tapping the layer over the preview starts RadarActivity for request 888, with the
        // address's location key as ADDRESS_ID.
        page.findViewById(R.id.tv_overlay_web_radar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(888, started.requestCode);
        assertEquals(WeatherUtils.getLocationKey(48.8566, 2.3522), started.intent.getStringExtra("ADDRESS_ID"));

        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, started.intent).setup().get();
        settle(500);
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        assertEquals("Wind", text(radar, R.id.tv_type_radar));
        String url = loaded(radar);
        assertTrue(url, url.contains("lat=48.8566&lon=2.3522") && url.contains("overlay=wind"));
        // Defaults: Celsius, sent as the percent-encoded degree sign followed by C, and wind in
        // mph.
        assertTrue(url, url.contains("metricTemp=%C2%B0C") && url.contains("metricWind=mph"));

        // Next goes Paris, Tokyo, then London, wrapping past the last address; previous from
        // London goes back to Tokyo.
        click(radar, R.id.iv_next_radar);
        assertTrue(loaded(radar).contains("lat=35.6762&lon=139.6503"));
        click(radar, R.id.iv_next_radar);
        assertEquals("London, United Kingdom", text(radar, R.id.tv_address_radar));
        assertTrue(loaded(radar).contains("lat=51.5074&lon=-0.1278"));
        click(radar, R.id.iv_previous_radar);
        assertEquals("Tokyo, Japan", text(radar, R.id.tv_address_radar));
        assertTrue(loaded(radar).contains("lat=35.6762&lon=139.6503"));

        // Back returns the shown address's name without a change marker, and MainActivity scrolls
        // to Tokyo's page 3.
        radar.onBackPressed();
        Intent result = shadowOf(radar).getResultIntent();
        assertEquals("Tokyo, Japan", result.getStringExtra("ADDRESS_NAME"));
        assertFalse(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        shadowOf(main).receiveResult(started.intent, shadowOf(radar).getResultCode(), result);
        settle(500);
        assertEquals(3, main.getPager().getCurrentItem());
        assertEquals("Tokyo, Japan", text(main, R.id.tvTitle));
    }

    @Test
    public void aLayerPickedInTheDropMenuIsStoredAndReloadsTheRadar() {
        RadarActivity radar = startRadar(WeatherUtils.getLocationKey(35.6762, 139.6503));
        // Without a stored type here, the radar first loads the rain layer.
        assertTrue(loaded(radar).contains("overlay=rain"));
        click(radar, R.id.btn_drop_menu_radar);
        ViewGroup menu = radar.findViewById(R.id.fr_drop_menu_radar);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView grid = menu.findViewById(R.id.rv_drop_menu);
        // The grid lists six layers, with Clouds at index 3.
        assertEquals(6, grid.getAdapter().getItemCount());
        View clouds = grid.getChildAt(3);
        assertEquals("Clouds", ((TextView) clouds.findViewById(R.id.tv_type_map_radar)).getText().toString());
        clouds.findViewById(R.id.view_type_radar_item).performClick();
        settle(100);

        // Picking stores the type as CLOUDS, relabels the radar, hides the menu and removes its
        // views.
        assertEquals("CLOUDS", PreferenceHelper.getRadarType(app));
        assertEquals("Clouds", text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, menu.getChildCount());
        String url = loaded(radar);
        assertTrue(url, url.contains("lat=35.6762&lon=139.6503") && url.contains("overlay=clouds"));

        // Reopened, the menu marks the stored layer.
        click(radar, R.id.btn_drop_menu_radar);
        grid = menu.findViewById(R.id.rv_drop_menu);
        assertEquals(R.drawable.ic_radar_type_active, shadowOf(((android.widget.ImageView) grid.getChildAt(3)
                .findViewById(R.id.iv_type_map_radar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_radar_type, shadowOf(((android.widget.ImageView) grid.getChildAt(0)
                .findViewById(R.id.iv_type_map_radar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void temperatureLegendShowsCelsiusOrFahrenheitAndFolds() {
        // An empty ADDRESS_ID falls back to the first saved address.
        RadarActivity radar = startRadar("");
        assertEquals("London, United Kingdom", text(radar, R.id.tv_address_radar));
        assertEquals("\u00b0 C", text(radar, R.id.tv_type_temperate_radar));
        // Legend row 0 reads 47 to 50 in Celsius.
        assertEquals("47", legendRow(radar, 0, R.id.tv_temperature_chart_left));
        assertEquals("50", legendRow(radar, 0, R.id.tv_temperature_chart_right));

        // After a reload with Fahrenheit set, the same row reads 117 and 122: 47 × 9/5 + 32 =
        // 116.6 rounds to 117, and 50 gives exactly 122.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", app);
        click(radar, R.id.btn_radar_reload);
        assertEquals("\u00b0 F", text(radar, R.id.tv_type_temperate_radar));
        assertEquals("117", legendRow(radar, 0, R.id.tv_temperature_chart_left));
        assertEquals("122", legendRow(radar, 0, R.id.tv_temperature_chart_right));
        String url = loaded(radar);
        // KEY_KM_DISTANCE switches the URL's wind unit to km/h, with its slash percent-encoded.
        assertTrue(url, url.contains("metricTemp=%C2%B0F") && url.contains("metricWind=km%2Fh"));

        View legend = radar.findViewById(R.id.view_temperature_radar);
        // The chart button hides the legend as INVISIBLE, so it keeps its space, and a second
        // click shows it again.
        click(radar, R.id.btn_menu_chart_radar);
        assertEquals(View.INVISIBLE, legend.getVisibility());
        click(radar, R.id.btn_menu_chart_radar);
        assertEquals(View.VISIBLE, legend.getVisibility());
    }

    @Test
    public void addressesChangedInMyLocationAreFollowedAndReported() {
        RadarActivity radar = startRadar(WeatherUtils.getLocationKey(48.8566, 2.3522));
        // Tapping the address name opens MyLocationActivity for request 110.
        click(radar, R.id.tv_address_radar);
        ShadowActivity.IntentForResult started = shadowOf(radar).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        assertEquals(MyLocationActivity.class.getName(), started.intent.getComponent().getClassName());

        // London deleted, Tokyo tapped.
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
        settle(100);
        RecyclerView rows = screen.findViewById(R.id.rv_my_location);
        // After London, row 0, is deleted, Paris and Tokyo remain and row 1 is Tokyo.
        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        rows.getChildAt(1).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // The delete makes the result carry the change marker.
        assertTrue(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        shadowOf(radar).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        settle(100);
        // The radar follows the picked Tokyo, and with two addresses left the next arrow stays
        // visible.
        assertEquals("Tokyo, Japan", text(radar, R.id.tv_address_radar));
        assertTrue(loaded(radar).contains("lat=35.6762&lon=139.6503"));
        assertEquals(View.VISIBLE, radar.findViewById(R.id.iv_next_radar).getVisibility());

        // The drawer's HOME returns the first saved address, with the change marker.
        click(radar, R.id.llHome);
        Intent back = shadowOf(radar).getResultIntent();
        assertEquals("Paris, France", back.getStringExtra("ADDRESS_NAME"));
        assertTrue(back.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void offlineModeLoadsTheRadarPageAsHtml() {
        // In offline mode the page goes in through loadDataWithBaseURL as an HTML document holding
        // the coordinates; the temperature frame is hidden and the forecast button shown.
        RadarConfig.offlineMode = true;
        RadarActivity radar = startRadar(WeatherUtils.getLocationKey(35.6762, 139.6503));
        String html = shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html>") && html.contains("lat=35.6762&lon=139.6503"));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_temperature_radar).getVisibility());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.fab_weather_forecast).getVisibility());
    }

    /**
     * Builds the radar for the given ADDRESS_ID and settles so its first load has happened.
     */
    private RadarActivity startRadar(String addressId) {
        Intent intent = new Intent(app, RadarActivity.class).putExtra("ADDRESS_ID", addressId);
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        settle(500);
        return radar;
    }

    /**
     * Settles 200 ms after the click so any reload or view change is done before the next check.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(200);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The last URL given to the radar WebView's loadUrl; offline HTML loads are read from a
     * different shadow field.
     */
    private static String loaded(RadarActivity radar) {
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    /**
     * Reads a view of the legend row at the given index among its attached children.
     */
    private static String legendRow(RadarActivity radar, int row, int id) {
        RecyclerView legend = radar.findViewById(R.id.rv_temperature_radar);
        return ((TextView) legend.getChildAt(row).findViewById(id)).getText().toString();
    }
}
