/*
 * Runs on IntentService's worker thread and reads the receiver and the Location from the intent
 * extras. It asks Geocoder for one address and sends back either its joined address lines or a
 * failure text. Code 1 and "No address found" stay in place unless a usable address turns up, so
 * every path that misses the success branch reports failure.
 */
package com.calrelio.hbapps.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Resolves the Location that LocationService sends to an address line through Geocoder and
 * returns it to LocationService's receiver: result code 0 with the text, 1 with the reason.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.calrelio.hbapps.weather.forecast.RECEIVER");
        Location location = intent.getParcelableExtra("com.calrelio.hbapps.weather.forecast.LOCATION_DATA_EXTRA");
        int resultCode = 1;
        String text = "No address found";
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getMaxAddressLineIndex is -1 for an address with no lines, so such a result counts
            // as not found.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                Address address = addresses.get(0);
                // Joins every line with ", ", so the lines "12 Main St" and "Springfield" give "12
                // Main St, Springfield".
                StringBuilder builder = new StringBuilder(address.getAddressLine(0));
                for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                    builder.append(", ").append(address.getAddressLine(i));
                }
                text = builder.toString();
                resultCode = 0;
            }
        } catch (Exception e) {
            // Geocoder I/O errors, bad coordinates, or a missing location extra (a
            // NullPointerException) end up here, and the exception's text is sent with code 1.
            text = String.valueOf(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.calrelio.hbapps.weather.forecast.RESULT_DATA_KEY", text);
        // The code and the text go back in a Bundle under the RESULT_DATA_KEY name.
        receiver.send(resultCode, bundle);
    }
}
