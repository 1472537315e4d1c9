/*
 * Base class for screens. On create it builds a shared dialog and registers for temperature and
 * distance unit change notices. On destroy it dismisses and releases its dialogs and unregisters,
 * so those two steps pair. It hides the soft keyboard when a touch is released outside a focused
 * EditText. It also forwards activity results to each non-null fragment before the default
 * handling. The unit callbacks and onViewAttached are empty hooks for subclasses to override.
 */
package com.calrelio.hbapps.weather.forecast.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.DistanceUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.WeatherConstants.TemperatureUnitUpdater;
import com.calrelio.hbapps.weather.forecast.weather.listeners.distance.DistanceUnitListener;
import com.calrelio.hbapps.weather.forecast.weather.listeners.temperature.TemperatureUnitListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity 
        implements ActivityView, TemperatureUnitListener, DistanceUnitListener {

    private ProgressDialog progressDialog;
    private MaterialDialog dialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before the event is dispatched, so the check concerns the field that was
        // focused when the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the screen coordinate into the view's parent coordinates so it can be
            // compared with getLeft and getRight. For example, a view at screen x 100 with left
            // 20, touched at raw x 90, gives x 10, which is below 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Acts only on the release, so a drag that started outside does not close the keyboard
            // early.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                // Any exception is swallowed, including a null focus on the window when the token
                // is read.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    // suppress this
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();

        TemperatureUnitUpdater.register(this);
        DistanceUnitUpdater.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list may hold null entries, which are skipped. Each fragment sees the result before
        // the activity's own handling.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createDialog() {
        dialog = WeatherUtils.buildMaterialDialog(this);
    }

    /**
     * Called by BaseFrameLayout when a widget is built with this activity as its context.
     */
    public void onViewAttached() {
    }

    /**
     * Dismisses only when the dialog exists and is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // suppress this
            }
        }
    }

    public Context getContext() {
        return this;
    }


    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissDialog();
        // Cleared after dismissal so the dialogs do not keep the destroyed activity referenced.
        dialog = null;
        progressDialog = null;

        // Unregistering here matches the registration in onCreate, so that a destroyed activity
        // receives no further unit notices.
        TemperatureUnitUpdater.unregister(this);
        DistanceUnitUpdater.unregister(this);

        super.onDestroy();
    }

}
