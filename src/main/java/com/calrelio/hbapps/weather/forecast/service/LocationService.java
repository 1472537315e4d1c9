/*
 * Gets one location fix in the background, turns it into an address, stores the address and
 * broadcasts that it changed. Each start command connects a GoogleApiClient, and onConnected asks
 * for a single high-accuracy update. onLocationChanged keeps the fix in lastLocation and starts
 * FetchAddressIntentService, whose answer comes back through AddressResultReceiver. If that answer
 * is empty or an error, a network geocode request is made, and its outcome lands in
 * onRequestSuccess or onRequestError. Successful paths save the address under "KEY_OBJECT_ADDRESS"
 * before broadcasting; failures send the same broadcast without saving, so receivers must read the
 * stored value themselves.
 */
package com.calrelio.hbapps.weather.forecast.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calrelio.hbapps.weather.forecast.helpers.GeoPlaceStore;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.GeoPlace;
import com.calrelio.hbapps.weather.forecast.models.address.AddressLocation;
import com.calrelio.hbapps.weather.forecast.models.address.Components;
import com.calrelio.hbapps.weather.forecast.models.address.CurrentLocation;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.location.Geometry;
import com.calrelio.hbapps.weather.forecast.network.GeocodeUrlBuilder;
import com.calrelio.hbapps.weather.forecast.network.NetworkCallback;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.network.GeocodeRequest;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends Service implements Response.ErrorListener,
		NetworkCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener, LocationSource.OnLocationChangedListener {

	/**
	 * Built once in onCreate with a Handler made on the main thread, so onReceiveResult runs on
	 * that thread.
	 */
	private AddressResultReceiver resultReceiver;
	private GoogleApiClient apiClient;
	/**
	 * Set by startAddressFetch and cleared when the receiver gets a result, so it stays true while
	 * a fetch is still pending.
	 */
	protected boolean addressRequested = false;
	/**
	 * Only onLocationChanged sets this, and only with a non-null fix; it supplies both the fetch
	 * service's input and the coordinates saved with every address.
	 */
	protected Location lastLocation;
	/**
	 * Stays null until onCreate runs; onConnected checks it for that reason.
	 */
	private Context appContext;

	/**
	 * When GPS is turned on, it reconnects to get a fresh fix. Otherwise it looks up the address
	 * again for the last known fix, if there is one.
	 */
	BroadcastReceiver providerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isGpsEnabled()) {
				connectLocationClient();
			} else {
				fetchWhenProvidersChanged();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before buildApiClient, which passes appContext to the Play services calls.
		appContext = this;
		resultReceiver = new AddressResultReceiver(new Handler());
		buildApiClient();
		// Registered for the whole life of the service and unregistered in onDestroy.
		registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code addApi} method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildApiClient() {
		try {
			// The client is built only when Play services report SUCCESS. In any other case
			// apiClient stays null, connectLocationClient then does nothing, and no broadcast is
			// sent; only a thrown exception broadcasts.
			int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
			if(resultCode == ConnectionResult.SUCCESS) {
				apiClient = new GoogleApiClient.Builder(appContext)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API).build();
			}
		} catch (Exception ex) {
			sendBroadcast(new Intent("com.droidteam.weather.location.service"));
		}
	}

	private void connectLocationClient() {
		// connect() on a client that is already connected does nothing, so disconnecting first
		// makes each call produce a fresh onConnected and a new location request.
		disconnectLocationClient();

		// Retries the build in case an earlier attempt left the client null.
		if (apiClient == null) {
			buildApiClient();
		}

		if (apiClient != null) {
			apiClient.connect();
		}
	}

	private void disconnectLocationClient() {
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every startService call reconnects, so each start yields one new fix and address lookup.
		connectLocationClient();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is driven only through start commands.
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(providerReceiver);
		disconnectLocationClient();
		super.onDestroy();
	}

	/**
	 * Runs when a GoogleApiClient object successfully connects.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (appContext != null) {
			try {
				if (hasLocationPermission(appContext)) {
					// The interval values matter little here, because setNumUpdates(1) ends the
					// request after the first fix arrives.
					LocationRequest locationRequest = LocationRequest.create();
					locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					locationRequest.setInterval(10000);// 10seconds
					locationRequest.setFastestInterval(1000);// 1second
					locationRequest.setNumUpdates(1); // Request only 1 update
					LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
				} else {
					DebugLog.loge("Location permission not granted");
				}
				// A fetch whose result never came back is started again, using whatever
				// lastLocation now holds.
				if (addressRequested) {
					startAddressFetch();
				}
			} catch (Exception ignore) {
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasLocationPermission(Context context) {
		int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
		return fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects the same client; it cannot be null here, because these callbacks are
		// registered on it.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		disconnectLocationClient();
		// Listeners learn of the failure through the same broadcast used for success, with no new
		// address saved.
		sendBroadcast(new Intent("com.droidteam.weather.location.service"));
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location != null) {
			lastLocation = location;
			startAddressFetch();
		}
	}

	/**
	 * Without a previous fix there is nothing to look up, so nothing is sent.
	 */
	private void fetchWhenProvidersChanged() {
		if(lastLocation != null) {
			startAddressFetch();
		}
	}

	/**
	 * Returns false when the LocationManager lookup or query throws.
	 */
	public boolean isGpsEnabled() {
		boolean isEnabled = false;
		try {
			LocationManager manager = (LocationManager) appContext
					.getSystemService(LOCATION_SERVICE);
			isEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ignore) {
		}
		return isEnabled;
	}


	private void requestAddressFromLatLng(double lat, double lng) {
		try {
			// With no network, failure is reported at once. Otherwise the result arrives through
			// onRequestSuccess, onRequestError or onErrorResponse.
			if(WeatherUtils.isNetworkAvailable(this)) {
				GeocodeRequest request = new GeocodeRequest();
				request.execute(GeocodeUrlBuilder.buildLatLngUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", 
						true, this, RequestType.ADDRESS_DETAILS);
			} else {
				broadcastFailure();
			}
		} catch (Exception ignore) {
			broadcastFailure();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		broadcastFailure();
	}

	/**
	 *
	 * @param requestType
	 *            Request type
	 * @param response
	 *            Success response
	 * @param requestTag
	 *            Request tag
	 */
	@Override
	public void onRequestSuccess(RequestType requestType, String response, String requestTag) {
		// Other request types, and null or empty responses, are ignored without any broadcast.
		if(requestType == RequestType.ADDRESS_DETAILS) {
			if(response != null && !response.isEmpty()) {
				CurrentLocation location = parseLocation(response);
				// Only the first geocoder result is used. A null parse or an empty result list
				// broadcasts without saving anything.
				if(location != null && !location.getResults().isEmpty()) {
					try {
						String fullAddress = location.getResults().get(0).getFormatted_address();
						String shortAddress = formatAddress(location.getResults().get(0));
						// When location is turned off in settings, the short "state, country" form
						// replaces the full address.
						if(!WeatherUtils.isLocationEnabled(appContext)) {
							fullAddress = shortAddress;
						}
						Address address = new Address();
						// The saved coordinates come from lastLocation, not from the geocoder's
						// geometry.
						Geometry geometry = new Geometry(new com.calrelio.hbapps.weather.forecast.models.location
								.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
						address.setFormatted_address(fullAddress);
						address.setGeometry(geometry);
						// Saving before the broadcast means receivers that read this preference
						// find the new address.
						PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
						sendBroadcast(new Intent("com.droidteam.weather.location.service"));
						refreshNotification();
						WeatherUtils.refreshWidgets(appContext);
						// Keeps at most four decimals, rounding half-even and dropping trailing
						// zeros, with the default locale's separator: 51.507351 becomes "51.5074"
						// and 10.5 stays "10.5".
						DecimalFormat decimalFormat = new DecimalFormat("#.####");
						GeoPlace place = new GeoPlace();
						place.latitude = decimalFormat.format(lastLocation.getLatitude());
						place.longitude = decimalFormat.format(lastLocation.getLongitude());
						place.full_address_name = fullAddress;
						place.short_address_name = shortAddress;
						// Any exception in this block is swallowed, so a failure partway through
						// skips the remaining steps silently.
						GeoPlaceStore.save(this, place);
					} catch (Exception ignore) {
					}
				} else {
					sendBroadcast(new Intent("com.droidteam.weather.location.service"));
				}
			}
		}
	}

	/**
	 * Joins the long names of the first-level administrative area and the country in the order the
	 * components appear. For example, state "California" followed by country "United States" gives
	 * "California, United States". A null location gives "", and an exception, such as a null
	 * component list, falls back to the full formatted address.
	 */
	private String formatAddress(AddressLocation location) {
		if(location == null) {
			return "";
		}
		String shortAddress;
		try {
			StringBuilder builder = new StringBuilder();
			ArrayList<Components> addressComponents = location.address_components;
			for (int i = 0; i < addressComponents.size(); i++) {
				if (addressComponents.get(i).types
						.contains("administrative_area_level_1")) {
					builder.append(addressComponents.get(i).long_name);
				}
				if (addressComponents.get(i).types.contains("country")) {
					builder.append(", ").append(addressComponents.get(i).long_name);
				}
			}
			shortAddress = builder.toString().trim();
		} catch (Exception ex) {
			DebugLog.loge(ex);
			shortAddress = location.getFormatted_address();
		}
		return shortAddress;
	}

	/**
	 *
	 * @param requestType
	 *            Request type
	 * @param error
	 *            Error code
	 * @param errorResponse
	 *            Error description
	 */
	@Override
	public void onRequestError(RequestType requestType, int error,
							   String errorResponse) {
		// Only address-request errors are reported; all other request types are ignored.
		if(requestType == RequestType.ADDRESS_DETAILS) {
			broadcastFailure();
		}
	}

	/**
	 * Notifies that fetching the address failed.
	 */
	private void broadcastFailure() {
		sendBroadcast(new Intent("com.droidteam.weather.location.service"));
	}

	/**
	 * Parses the text into a JsonObject and then maps it to CurrentLocation. Malformed JSON
	 * returns null, which onRequestSuccess treats as no result.
	 */
	private CurrentLocation parseLocation(String response) {
		CurrentLocation data = null;
		try {
			Gson gson = new Gson();
			JsonObject object = gson.fromJson(response, JsonObject.class);
			Type type = new TypeToken<CurrentLocation>(){}.getType();
			data = gson.fromJson(object, type);
		} catch (Exception ignore) {
		}
		return data;
	}

	/**
	 * Marks an address request as pending and starts the service that
	 * fetches the address.
	 */
	public void startAddressFetch() {
		// The flag is set before starting, so a reconnect that happens before the result arrives
		// starts the fetch again in onConnected.
		addressRequested = true;
		startFetchService();
	}

	/**
	 * Creates an intent, adds location data to it as an extra, and starts the
	 * intent service for fetching an address.
	 */
	protected void startFetchService() {
		try {
			// Create an intent for passing to the intent service responsible
			// for
			// fetching the address.
			Intent intent = new Intent(this, FetchAddressIntentService.class);

			// Passes the receiver and the current fix as extras; the intent service replies to
			// resultReceiver.
			intent.putExtra("com.calrelio.hbapps.weather.forecast.RECEIVER",
					resultReceiver);
			intent.putExtra("com.calrelio.hbapps.weather.forecast.LOCATION_DATA_EXTRA", lastLocation);
			// Start the service.
			appContext.startService(intent);
		} catch (Exception ignore) {

		}
	}

	/**
	 * Receiver for data sent from FetchAddressIntentService.
	 */
	class AddressResultReceiver extends ResultReceiver {
		/**
		 * Create a new ResultReceive to receive results. Your
		 * {@link #onReceiveResult} method will be called from the thread
		 * running <var>handler</var> if given, or from an arbitrary thread if
		 * null.
		 */
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		/**
		 * A resultCode of 0 with a non-empty address is saved with lastLocation's coordinates and
		 * broadcast. An empty address or any other code falls back to network geocoding.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			String addressOutput;
			// Cleared first, so a later reconnect does not repeat a request that has already
			// answered.
			addressRequested = false; // Reset. Enable to send another request.
			addressOutput = resultData.getString("com.calrelio.hbapps.weather.forecast.RESULT_DATA_KEY");
			// Without a fix there are no coordinates to save or geocode, so the result is dropped.
			if(lastLocation != null) {
				if (resultCode == 0) {
					if (addressOutput != null && !addressOutput.isEmpty()) {
						Address address = new Address();
						address.setFormatted_address(addressOutput);
						address.setGeometry(new Geometry(new com.calrelio.hbapps.weather.forecast.models.location
								.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
						PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
						Intent intent = new Intent("com.droidteam.weather.location.service");
						sendBroadcast(intent);
						refreshNotification();
					} else {
						requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
					}
				} else {
					DebugLog.loge("ERROR: " + addressOutput);
					requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
			}
		}
	}
	/**
	 * This method will refresh weather notification
	 */
	public void refreshNotification() {
		// Widgets are refreshed every time; the notification alarm is scheduled only when the
		// ongoing-notification preference is true.
		WeatherUtils.refreshWidgets(this);
		boolean showOngoing = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
		if (showOngoing) {
			scheduleNotificationAlarm();
		}
	}
	/**
	 * This method will schedule a new alarm for notification update
	 */
	private void scheduleNotificationAlarm() {
		Intent intent = new Intent(this, NotificationService.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent are used each time, and FLAG_CANCEL_CURRENT cancels the
		// earlier PendingIntent, so repeated calls leave one alarm rather than stacking them.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Fires first at the current time and then every half hour, waking the device.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
				.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
		// Starts the notification service right away instead of waiting for the alarm's first
		// delivery.
		startService(new Intent(this, NotificationService.class));
	}
}
