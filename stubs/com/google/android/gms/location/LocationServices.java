// Stand-in for Play-services LocationServices: the fused API hands requests to LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /**
         * Asks every enabled GPS or network provider (network only below high accuracy) for
         * updates on the main looper; each fix reaches the listener until numUpdates have come.
         */
        public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
                                           final LocationListener listener) {
            // Play services fuses its sources and returns a PendingResult, while this stub returns
            // nothing and passes each provider's raw fixes straight through.
            final LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener relay = new android.location.LocationListener() {
                int remaining = request.numUpdates;

                @Override
                public void onLocationChanged(Location location) {
                    if (remaining <= 0) {
                        return;
                    }
                    if (--remaining == 0) {
                        manager.removeUpdates(this);
                        client.removeLocationListener(this);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // The stub asks providers for the smaller of the two intervals, so a short
            // fastestInterval sets the delivery rate, unlike the fused API, which aims at interval
            // and only accepts faster fixes.
            long minTime = Math.min(request.interval, request.fastestInterval);
            for (String provider : manager.getProviders(true)) {
                boolean wanted = LocationManager.NETWORK_PROVIDER.equals(provider)
                        || (LocationManager.GPS_PROVIDER.equals(provider)
                        && request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY);
                if (wanted) {
                    manager.requestLocationUpdates(provider, minTime, 0, relay, Looper.getMainLooper());
                }
            }
            client.addLocationListener(relay);
        }
    }
}
