/*
 * Tests how MainActivity finds its current-location page: a GPS position through LocationService,
 * reverse geocoding in FetchAddressIntentService via the host Geocoder or the geocode stub, and
 * the IP stub when permission is refused. When the IP lookup fails, it falls back to the saved
 * list. Started services do not run by themselves, so tests pull their intents from the shadow
 * application and drive both services by hand. Positions are injected through the shadow
 * LocationManager. start() turns on the current-location setting and saves London before launch.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.custom.CustomViewPager;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.network.ServiceConfig;
import com.calrelio.hbapps.weather.forecast.service.FetchAddressIntentService;
import com.calrelio.hbapps.weather.forecast.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CurrentLocationTest extends AppTestBase {
    /**
     * Both permissions, granted together and passed back together in permission results.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The host's geocoder answering every fix with one address line (each Geocoder has its own shadow). */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Makes Geocoder.isPresent() report a backend.
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(Locale.US);
            address.setAddressLine(0, "Shibuya");
            address.setAddressLine(1, "Tokyo, Japan");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void gpsFixEndsAsTheCurrentAddressPage() {
        MainActivity activity = start(true);
        // The start asks the IP service first (no current address yet); its answer comes before the fix.
        waitFor("start-up IP lookup", () -> ApplicationModules.getCurrentAddress(app) != null);
        // Passes the intent MainActivity used to start LocationService, so the service runs as the
        // app launched it.
        giveFix(startedService(LocationService.class), 35.6595, 139.7005);
        waitFor("the fix's address", () -> "Shibuya, Tokyo, Japan".equals(title(activity)));
        assertCurrent("Shibuya, Tokyo, Japan", 35.6595, 139.7005);
        CustomViewPager pager = activity.findViewById(R.id.pager);
        // The current address is page 1, since page 0 is loop padding.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(5, pager.getAdapter().getCount()); // current, London, ad, and the two loop pages
    }

    @Test
    public void geocoderFailureFallsBackToGeocodeService() {
        // Robolectric's own geocoder finds nothing: FetchAddressIntentService answers code 1.
        MainActivity activity = start(true);
        waitFor("start-up IP lookup", () -> ApplicationModules.getCurrentAddress(app) != null);
        giveFix(startedService(LocationService.class), -33.87, 151.21);
        waitFor("the geocode service's address", () -> "Sydney, Australia".equals(title(activity)));
        assertCurrent("Sydney, Australia", -33.87, 151.21);
        // The geocode service's reply is also kept as JSON under KEY_GEO_PLACE, carrying a region
        // name different from the title.
        String place = PreferenceHelper.getStringKey("KEY_GEO_PLACE", app);
        assertTrue(place, place.contains("\"short_address_name\":\"New South Wales, Australia\""));
    }

    @Test
    public void deniedPermissionAsksTheIpService() {
        // A place from an earlier run, so only the permission answer asks the IP service.
        Address earlier = address("Old place", 10, 20);
        PreferenceHelper.saveObjectSPR(earlier, "KEY_OBJECT_ADDRESS", app);
        MainActivity activity = start(false);
        // 1004 is the request code the activity used, and the same code is passed back below.
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1004, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor("the IP service's city", () -> "Hanoi,Vietnam".equals(title(activity)));
        assertCurrent("Hanoi,Vietnam", 21.0285, 105.8542);
        // The IP answer also stores the country name.
        assertEquals("Vietnam", PreferenceHelper.getStringKey("KEY_COUNTRY_NAME", app));
        // With permission refused, LocationService is never started.
        assertNull(startedService(LocationService.class));
    }

    @Test
    public void ipFailureFallsBackToSavedList() {
        // Points the IP lookup at a path other than the one it normally uses, making the lookup
        // fail.
        ServiceConfig.IP_LOCATION_BASE = ServiceConfig.IP_LOCATION_BASE.replace("/ip", "/missing");
        MainActivity activity = start(false);
        activity.onRequestPermissionsResult(1004, LOCATION, new int[0]); // interrupted counts as denied
        CustomViewPager pager = activity.findViewById(R.id.pager);
        // A toast marks the fallback; the extra 1.5 s lets the pager be rebuilt.
        waitFor("the saved list", () -> ShadowToast.getLatestToast() != null);
        settle(1500);
        assertNull(ApplicationModules.getCurrentAddress(app));
        // No current page: only London and the ad page, plus two padding pages.
        assertEquals(4, pager.getAdapter().getCount()); // London and the ad, looped
        assertEquals("London, UK", title(activity));
    }

    @Test
    public void gpsOffAtFirstRunAsksForSettingsOnce() {
        // GPS is off before the first launch, so start-up shows the settings dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("Location is off", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Showing the dialog stores "false" as a string under this key, which the second launch
        // below reads to skip the dialog.
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FIRT_SETTINGS", app));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        // Declining still starts LocationService.
        assertNotNull(startedService(LocationService.class));

        ShadowDialog.reset();
        startMain();
        // The second launch shows no AlertDialog yet still starts the service.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
        assertNotNull(startedService(LocationService.class));
    }

    private MainActivity start(boolean granted) {
        // Turns the current-location setting on so the launch looks for a position.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        saveAddresses(address("London, UK", 51.5074, -0.1278));
        // Granting before launch means start-up does not need to request permissions.
        if (granted) shadowOf(app).grantPermissions(LOCATION);
        return startMain();
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void approximateLocationAloneIsEnoughForTheFix() {
        // as when the system restarts the service after the permission was cut to approximate
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        giveFix(null, 35.6595, 139.7005);
        settle(100);
        assertCurrent("Shibuya, Tokyo, Japan", 35.6595, 139.7005);
        // The location broadcast is sent once the address is stored.
        assertTrue(locationBroadcast());
    }

    @Test
    public void offlineGeocodeFallbackReportsTheFailure() {
        shadowOf(app).grantPermissions(LOCATION);
        // No active network: the geocode service is unreachable.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Robolectric's own geocoder finds nothing, and the geocode service is out of reach
        giveFix(null, -33.87, 151.21);
        settle(100);
        // Nothing is stored, yet the broadcast still goes out, so listeners learn the lookup
        // ended.
        assertNull(ApplicationModules.getCurrentAddress(app));
        assertTrue(locationBroadcast());
    }

    private boolean locationBroadcast() {
        // Matches on the broadcast action string only.
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.droidteam.weather.location.service".equals(i.getAction()));
    }

    /** Runs LocationService (as started by the intent given), gives it a GPS fix, then runs the address lookup it started. */
    private void giveFix(Intent service, double lat, double lng) {
        // The intent may be null, as when the system restarts the service; startCommand runs
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // Lets work the service posted to the main looper run before the position is injected.
        settle(100);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Delivers the position to listeners registered with the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle(100);
        // Handling the position queued a FetchAddressIntentService start; its intent is pulled and
        // that service run here, since nothing runs it otherwise.
        Robolectric.buildIntentService(FetchAddressIntentService.class, startedService(FetchAddressIntentService.class))
                .create().startCommand(0, 1);
    }

    /**
     * Drains the started-service queue until a match; non-matching intents pulled on the way are
     * gone for later calls.
     */
    private Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    private void assertCurrent(String name, double lat, double lng) {
        Address current = ApplicationModules.getCurrentAddress(app);
        // The 1e-9 tolerance means the coordinates must come through unchanged.
        assertEquals(name, current.getFormatted_address());
        assertEquals(lat, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(lng, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }
}
