/*
 * Shows a full-screen weather window over other apps and removes it when the user unlocks.
 * onCreate inflates the layout and adds the windows through checkOverlayPermission. It then looks
 * up the views, binds the weather stored in preferences and calls loadWeather, whose network
 * answer arrives in onRequestSuccess and is bound again. bindWeatherData builds a new
 * LockScreenPagerAdapter for each entity and attaches the swipe and page listeners. Every exit
 * path calls stopSelf followed by onDestroy, which detaches both windows and releases the adapter.
 */
package com.calrelio.hbapps.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.calrelio.hbapps.weather.forecast.MainActivity;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.adapters.LockScreenPagerAdapter;
import com.calrelio.hbapps.weather.forecast.helpers.AppActions;
import com.calrelio.hbapps.weather.forecast.helpers.NotificationHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.database.ApplicationModules;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.models.weather.WeatherEntity;
import com.calrelio.hbapps.weather.forecast.network.BaseApplication;
import com.calrelio.hbapps.weather.forecast.network.NetworkCallback;
import com.calrelio.hbapps.weather.forecast.network.WeatherRequest;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.weather.CirclePageIndicator;
import com.calrelio.hbapps.weather.forecast.weather.LockScreenControl;
import com.calrelio.hbapps.weather.forecast.weather.ForecastViewListener;
import com.calrelio.hbapps.weather.forecast.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/*
 * Service to lock screen
 */
public class ServiceLockScreen extends Service implements Response.ErrorListener,
		LockScreenPagerAdapter.LockActionListener, NetworkCallback, LockScreenControl, ForecastViewListener {

	/**
	 * Both views are added as windows in showOverlayViews. The 0×0 overlayView goes through its
	 * own WindowManager instance.
	 */
	private View lockView, overlayView;
	/**
	 * Adds and removes lockView, and is also used to remove overlayView.
	 */
	private WindowManager windowManager;
	private Context serviceContext;
	/**
	 * The entity last loaded; onRequestSuccess sets it to null when parsing fails, and then
	 * nothing is rebound.
	 */
	private WeatherEntity weatherData;
	/**
	 * Handed to every LockScreenPagerAdapter this service creates.
	 */
	private NotificationHelper notificationHelper;
	private SwipeLayout swipeLayout;
	private KenBurnsView backgroundView;
	/**
	 * Replaced in loadWeather by the first saved address, and read in onRequestSuccess to save the
	 * answer under its coordinates.
	 */
	private Address currentAddress = new Address();
	/**
	 * Null until the first bindWeatherData; replaced and released on each bind with an entity, and
	 * released again in onDestroy.
	 */
	private LockScreenPagerAdapter pagerAdapter;
	private ViewPager pager;
	private CirclePageIndicator pageIndicator;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	/**
	 * On Android M and later without overlay permission, this opens the settings screen and
	 * returns false. Otherwise it adds the windows at once, so it must run only once per instance.
	 */
	public boolean checkOverlayPermission() {
		// True means the windows were added; false means the settings screen was opened instead.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				// The package URI opens the permission page for this app directly.
				Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(settingsIntent);
				result = false;
			} else {
				showOverlayViews();
			}
		} else {
			showOverlayViews();
		}
		return result;
	}

	public void showOverlayViews() {
		// A zero-size window that cannot take focus and lets touches pass to what is underneath.
		WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
				0,
				0,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		WindowManager win = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Adding a view that is already attached throws IllegalStateException.
		win.addView(overlayView, overlayParams);

		// Covers the whole screen; with FLAG_WATCH_OUTSIDE_TOUCH it also receives ACTION_OUTSIDE
		// events, and since it is focusable it takes key input.
		WindowManager.LayoutParams lockParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(lockView, lockParams);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so the anonymous listeners and the adapter can reach the service as a Context.
		serviceContext = this;
		notificationHelper = new NotificationHelper(serviceContext);
		// Created before the permission check because showOverlayViews adds it.
		overlayView = new View(this);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) serviceContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both lockView and windowManager must exist before checkOverlayPermission, because it
		// adds the windows immediately.
		lockView = layoutInflater.inflate(R.layout.activity_lock_screen, null);
		if (checkOverlayPermission()) {
			// Views must be looked up before bindWeatherData and loadWeather, which use the pager,
			// refresh layout and background.
			initViews();
			// The cached weather is shown first, then loadWeather refreshes it.
			weatherData = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>(){}.getType(),
					serviceContext);
			bindWeatherData(weatherData);
			loadWeather();
			int sdkVersion = Build.VERSION.SDK_INT;
			// On API 11 to 13 only the status bar is hidden; from API 14 the layout also fills the
			// screen and the navigation bar is hidden in sticky immersive mode, where a swipe
			// shows it briefly.
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				lockView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
			} else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} else {
			// When stopped here, onDestroy's try blocks absorb removing an unattached view and the
			// null adapter.
			stopSelf();
		}
	}

	private void initViews() {
		swipeLayout = lockView.findViewById(R.id.view_main_lock_screen);
		refreshLayout = lockView.findViewById(R.id.swipe_refresh_lock_screen);
		pager = lockView.findViewById(R.id.viewpager_lock_screen);
		backgroundView = lockView.findViewById(R.id.iv_bg_lock_screen);
		pageIndicator = lockView.findViewById(R.id.indicator_lock);
		float density = getResources().getDisplayMetrics().density;
		// 5 dp radius, so a density of 2.0 gives 10 px.
		pageIndicator.setRadius(5 * density);
		// Pull-to-refresh is off, so the spinner is driven only by setRefreshing calls.
		refreshLayout.setEnabled(false);
		// Pulling is disabled and setRefreshing does not call this listener.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadWeather();
			}
		});
		pageIndicator.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the indicator from changing pages.
				return true;
			}
		});
		// Page 0 is shown first, so the left-edge swipe starts out enabled.
		enableLeftSwipe();
	}

	private void enableLeftSwipe() {
		// In PullOut mode img_background slides in with the drag from the chosen edge.
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
		swipeLayout.setLeftSwipeEnabled(true);
		swipeLayout.setRightSwipeEnabled(false);
		swipeLayout.setBottomSwipeEnabled(false);
		swipeLayout.setTopSwipeEnabled(false);
	}

	private void enableRightSwipe() {
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
		swipeLayout.setLeftSwipeEnabled(false);
		swipeLayout.setRightSwipeEnabled(true);
		swipeLayout.setTopSwipeEnabled(false);
		swipeLayout.setBottomSwipeEnabled(false);
	}

	/**
	 * Page 0 swipes from the left and page 1 from the right. Other pages keep the last setting.
	 */
	private void updateSwipeForPage() {
		// The check runs after each page selection, so leaving page 1 for page 0 switches back to
		// the left edge.
		if (pager.getCurrentItem() == 0) {
			enableLeftSwipe();
		} else if (pager.getCurrentItem() == 1) {
			enableRightSwipe();
		}
	}

	private void loadWeather() {
		// Read again on every load, so an address added meanwhile is used.
		List<Address> addresses = ApplicationModules.getAddressList(serviceContext);
		if (addresses != null && !addresses.isEmpty()) {
			// Without saved addresses, the previous currentAddress is kept, which starts as an
			// empty Address.
			currentAddress = addresses.get(0);
		}
		if(currentAddress	!= null) {
			if(currentAddress.getGeometry() != null && currentAddress.getGeometry().getLocation() != null) {
				double latitude = currentAddress.getGeometry().getLocation().getLat();
				double longitude = currentAddress.getGeometry().getLocation().getLng();
				// When offline, only a toast is shown; the spinner and the current pages stay as
				// they are.
				if(WeatherUtils.isNetworkAvailable(this)) {
					// Looked up by coordinates; fresh stored data is not rebound here, so the
					// screen keeps what onCreate bound from preferences.
					weatherData = ApplicationModules.getInstance().getWeatherData(this,
							latitude, longitude);
					// Stored data younger than 900,000 ms (15 minutes) is reused instead of
					// requesting.
					if (weatherData != null && (System.currentTimeMillis() - weatherData.getUpdatedTime()) < 900000L) {
						// The formatted date is used only for the log line.
						String updatedDate = UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss");
						DebugLog.loge("\nUse data in DB - Data updated: " + updatedDate);
						refreshLayout.setRefreshing(false);
					} else {
						refreshLayout.setRefreshing(true);
						WeatherRequest request = new WeatherRequest(RequestType.LOCK_WEATHER, this);
						// The answer comes back through onRequestSuccess with
						// RequestType.LOCK_WEATHER.
						request.requestWeather(latitude, longitude, 0L);
					}
				} else {
					Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onButtonClicked(View view, boolean longClick) {
		switch (view.getId()) {
			case R.id.tvDoneLock:
				// Done dismisses only when "KEY_LOCK_SCREEN" is false.
				if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", serviceContext)) {
					stopSelf();
					// onDestroy is called directly to remove the window at once. The system calls
					// it again after stopSelf, so its body must tolerate a second run.
					onDestroy();
					// Announces the unlock with a broadcast after the window is gone.
					sendBroadcast(new Intent("com.calrelio.hbapps.weather.forecast.unlock"));
				}
				break;
			case R.id.iv_camera_lock:
				if (!WeatherUtils.isAppInstalled(serviceContext, "com.calrelio.hbapps.weather.forecast")) {
					Intent intent = getPackageManager().getLaunchIntentForPackage("com.calrelio.hbapps.weather.forecast");
					if (intent != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else {
					// When the app is already in the foreground nothing is started, but the window
					// is still removed below.
					boolean activityRunning = BaseApplication.isAppInForeground();
					if (!activityRunning) {
						MainActivity.getInstance().finish();
						Intent intent = new Intent(this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
				// Every camera path ends by removing the lock window.
				stopSelf();
				onDestroy();
				break;
			case R.id.iv_unlock:
				// Unlocks without any check.
				stopSelf();
				onDestroy();
				break;
			case R.id.iv_share_details_lock:
				stopSelf();
				onDestroy();
				// The window is removed before sharing or rating so the opened screen is not
				// covered.
				AppActions.shareApp(serviceContext);
				break;
			case R.id.iv_rate_details_lock:
				stopSelf();
				onDestroy();
				AppActions.rateApp(serviceContext);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both removals share one try, so if removing lockView throws, for example when it is
		// already detached on a repeated call, overlayView is not removed in that call and the
		// exception is only printed.
		try {
			if (lockView != null && windowManager != null) {
				windowManager.removeView(lockView);
				windowManager.removeView(overlayView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Kept separate so a failed window removal does not skip releasing the adapter.
		try {
			pagerAdapter.release();
		} catch (Exception ex) {
			DebugLog.loge(ex);
		}

	}

	@Override
	public void onRequestSuccess(RequestType requestType, String response, String requestTag) {
		// Only LOCK_WEATHER answers are handled; others are ignored.
		if (requestType.equals(RequestType.LOCK_WEATHER)) {
			refreshLayout.setRefreshing(false);
			weatherData = WeatherUtils.parseWeatherData(response);
			if (weatherData != null) {
				// The timestamp makes loadWeather's 15-minute check treat this data as fresh.
				weatherData.setUpdatedTime(System.currentTimeMillis());
				if (currentAddress != null) {
					// The address is stored with the weather so the cached entity can show it
					// later.
					weatherData.setAddressFormatted(currentAddress.getFormatted_address());
					ApplicationModules.getInstance().saveWeatherData(this, currentAddress.getGeometry().getLocation().getLat(),
							currentAddress.getGeometry().getLocation().getLng(), weatherData);
				}
				// Rebinding creates a fresh adapter and releases the previous one.
				bindWeatherData(weatherData);
			}
			refreshLayout.setRefreshing(false);
		}
	}

	private void bindWeatherData(WeatherEntity weatherEntity) {
		if (weatherEntity != null) {
			// The background image is chosen from the icon of the current conditions.
			backgroundView.setImageResource(WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
			// Taken from the entity itself, so pages built from the cached preference data show
			// the address stored with them.
			String address = weatherEntity.getAddressFormatted();
			// Each entity gets a new adapter, and the one it replaces is released.
			if (pagerAdapter != null) {
				pagerAdapter.release();
			}
			pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, address, this, this, this, notificationHelper, pager);
			pager.setAdapter(pagerAdapter);
			pageIndicator.setViewPager(pager);
		} else {
			// A null entity creates an empty adapter only once; when one exists, the current pages
			// are kept.
			if (pagerAdapter == null) {
				pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, notificationHelper, pager);
				pager.setAdapter(pagerAdapter);
				pageIndicator.setViewPager(pager);
			}
		}
		// Runs for both branches, including a reused adapter.
		pagerAdapter.notifyDataSetChanged();
		// Listeners are added on every call, so after a refresh each page or swipe event runs once
		// per bind.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updateSwipeForPage();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onStartOpen(SwipeLayout swipeLayout) {

			}

			@Override
			public void onOpen(SwipeLayout swipeLayout) {
				// A swipe that opens fully counts as an unlock.
				dismissLockScreen();
			}


			@Override
			public void onStartClose(SwipeLayout swipeLayout) {

			}

			@Override
			public void onClose(SwipeLayout swipeLayout) {
				// Restores the opacity that onUpdate lowered during the drag.
				pager.setAlpha(1f);
			}

			@Override
			public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
				// Fades linearly over 300 px: offset 0 gives 1.0, 150 gives 0.5 and 300 gives 0.
				// Beyond ±300 the value drops below 0.
				pager.setAlpha((300 - Math.abs(leftOffset)) / 300f);
			}

			@Override
			public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

			}
		});
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors only stop the spinner; the pages shown stay unchanged.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onRequestError(RequestType requestType, int error, String errorResponse) {
		// Same as onErrorResponse for failures reported through NetworkCallback.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void requestDisallowIntercept() {
		// Keeps the pager from taking touches that a child is handling.
		pager.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void dismissLockScreen() {
		// The window goes away at once through onDestroy, not only after the system stops the
		// service.
		stopSelf();
		// Called directly after stopSelf, the same pairing onButtonClicked uses.
		onDestroy();
	}
}
