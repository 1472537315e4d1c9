/*
 * Exercises the location list screen: searching and adding cities, deleting one row or a selection
 * after a confirm dialog, the current-location switch, and the result handed back. Tests either
 * build the screen directly over addresses stored by saveAddresses, or take the intent
 * MainActivity recorded, build the screen from it and feed its result back with receiveResult. The
 * result carries KEY_FORMATTED_ADDRESS when a row is picked and KEY_ADDRESS_LIST_BE_CHANGED when
 * the stored list or the switch changed; without the marker MainActivity keeps its pager adapter
 * and only scrolls. Helpers settle before reading the RecyclerView so its rows reflect the latest
 * data.
 */
package com.calrelio.hbapps.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelio.hbapps.weather.forecast.activities.MyLocationActivity;
import com.calrelio.hbapps.weather.forecast.database.Preference;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.fragments.NavigationDrawerFragment;
import com.calrelio.hbapps.weather.forecast.helpers.navigation.NavigationAction;
import com.calrelio.hbapps.weather.forecast.models.location.Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MyLocationActivity, started by MainActivity for request 110, and what comes back. */
public class ManageLocationsTest extends AppTestBase {

    @Test
    public void searchedCitiesArePagesAndThePickedOneIsScrolledTo() {
        saveAddresses(address("London, United Kingdom", 51.5074, -0.1278));
        MainActivity main = startMain();
        // Tapping the toolbar title opens the location screen for request 110 and locks the
        // navigation drawer closed while that screen is open.
        main.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();

        // Each pick appends the chosen city after the saved ones, in pick order.
        pickSearchResult(screen, "Par", "Paris, France");
        pickSearchResult(screen, "tokyo", "Tokyo, Japan");
        assertEquals(Arrays.asList("London, United Kingdom", "Paris, France", "Tokyo, Japan"), rows(screen));
        // Row 1 is Paris; once it is deleted Tokyo moves into row 1, and tapping it picks Tokyo
        // and finishes the screen.
        row(screen, 1).findViewById(R.id.ivDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        row(screen, 1).performClick();
        assertTrue(screen.isFinishing());

        // The result names the picked address and carries the change marker, since adding and
        // deleting changed the stored list.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Tokyo, Japan", result.getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertTrue(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        // A long settle leaves time for the pager to be built again from the new list.
        settle(1000);

        // London, Tokyo and the ad entry: five pages with the two wrap-around pages.
        assertEquals(5, main.getPager().getAdapter().getCount());
        // Page 0 is a wrap-around page, so the first address sits at page 1 and Tokyo, the second,
        // at page 2.
        assertEquals(2, main.getPager().getCurrentItem());
        assertEquals("Tokyo, Japan", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // The drawer is unlocked again once the result has been handled.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void deleteWaitsForTheDialogAndRemovesThatRowFromStorageAndList() {
        saveThree();
        MyLocationActivity screen = startScreen();
        row(screen, 1).findViewById(R.id.ivDelete).performClick();
        // The negative button leaves all three addresses stored.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, Preference.getAddressList(app).size());

        row(screen, 1).findViewById(R.id.ivDelete).performClick();
        // Confirming removes Paris, row 1, both from storage and from the shown list.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("London, United Kingdom", "Tokyo, Japan"), names(Preference.getAddressList(app)));
        assertEquals(Arrays.asList("London, United Kingdom", "Tokyo, Japan"), rows(screen));

        // The back icon still returns RESULT_OK, with the change marker from the delete but no
        // picked address.
        screen.findViewById(R.id.iv_back_location).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertFalse(shadowOf(screen).getResultIntent().hasExtra("KEY_FORMATTED_ADDRESS"));
    }

    @Test
    public void selectionModeDeletesTheSelectedAddresses() {
        saveThree();
        MyLocationActivity screen = startScreen();
        TextView delete = screen.findViewById(R.id.tv_delete_selected);
        // Edit mode shows the delete-selected action and hides each row's own delete icon.
        assertEquals(View.GONE, delete.getVisibility());
        screen.findViewById(R.id.tv_edit_location).performClick();
        settle(100);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.ivDelete).getVisibility());

        // With nothing selected no dialog opens; tapped rows are selected, a second tap unselects.
        delete.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Taps select London, Paris and Tokyo, and a fourth tap unselects Paris, leaving London
        // and Tokyo selected; a settle after each tap lets the row redraw its state.
        row(screen, 0).performClick();
        settle(100);
        row(screen, 1).performClick();
        settle(100);
        row(screen, 2).performClick();
        settle(100);
        row(screen, 1).performClick();
        settle(100);
        // In edit mode a row tap selects rather than picks, so the screen does not finish.
        assertFalse(screen.isFinishing());
        delete.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Only Paris, the one row left unselected, remains.
        assertEquals(Arrays.asList("Paris, France"), names(Preference.getAddressList(app)));
        assertEquals(Arrays.asList("Paris, France"), rows(screen));
    }

    @Test
    public void currentLocationSwitchIsStoredAndReportedAsAChange() {
        saveThree();
        MyLocationActivity screen = startScreen();
        CompoundButton currentLocation = screen.findViewById(R.id.sw_current_location);
        // The switch starts off with only addresses saved.
        assertFalse(currentLocation.isChecked());
        currentLocation.performClick();
        // Each click writes the new state as the string "true" or "false".
        assertEquals("true", PreferenceHelper.getStringKey("KEY_CURRENT_LOCATION", app));
        currentLocation.performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_CURRENT_LOCATION", app));
        screen.onBackPressed();
        // Turning the switch on and back off still counts as a change, even though it ends where
        // it started.
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void aSearchWithoutMatchesListsNothingAndAPickedSavedNameIsNotSavedTwice() {
        saveThree();
        MyLocationActivity screen = startScreen();
        search(screen, "Atlantis");
        // The answer arrives asynchronously, so the test polls for the toast before checking that
        // the result list stayed hidden.
        waitFor("the empty answer", () -> "No location found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.lv_search_result).getVisibility());

        // Picking Paris, already saved, leaves the stored list at three entries.
        pickSearchResult(screen, "Paris", "Paris, France");
        assertEquals(3, Preference.getAddressList(app).size());
        screen.onBackPressed();
        // Nothing was added, so the back result has no change marker.
        assertFalse(shadowOf(screen).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void aTappedAddressScrollsMainActivityThereWithoutRebuildingThePager() {
        saveThree();
        MainActivity main = startMain();
        // Opening the screen from the navigation item uses request 110 too.
        main.onNavigationItemSelected(NavigationAction.MANAGER_LOCATION);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
        // Kept to compare by reference once the result has been handled.
        Object adapter = main.getPager().getAdapter();
        // Tapping Paris picks it without any list change, so no change marker is sent.
        row(screen, 1).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertFalse(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle(500);
        // Same adapter instance: the pager was only scrolled, to page 2, where Paris, the second
        // address, sits after the wrap-around page.
        assertTrue(adapter == main.getPager().getAdapter());
        assertEquals(2, main.getPager().getCurrentItem());
        assertEquals("Paris, France", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aTouchThatLeavesNothingFocusedIsDispatched() {
        MyLocationActivity screen = startScreen();
        EditText field = screen.findViewById(R.id.et_search_location);
        // The host's activity reports the focus it is told of: the search field has it, and a
        // control's touch drops it.
        shadowOf(screen).setCurrentFocus(field);
        View edit = screen.findViewById(R.id.tv_edit_location);
        // The listener returns false, so the event carries on through normal dispatch after focus
        // is gone; the test needs dispatch to finish and leave nothing focused.
        edit.setOnTouchListener((v, event) -> {
            field.clearFocus();
            shadowOf(screen).setCurrentFocus(null);
            return false;
        });
        long now = SystemClock.uptimeMillis();
        // The down event goes through the activity's own dispatchTouchEvent, one pixel inside the
        // edit control's left edge at y 1.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, edit.getLeft() + 1, 1, 0));
        assertNull(screen.getCurrentFocus());
    }

    /**
     * Saves London, Paris and Tokyo in that order; rows and pages follow this order.
     */
    private void saveThree() {
        saveAddresses(address("London, United Kingdom", 51.5074, -0.1278), address("Paris, France", 48.8566, 2.3522),
                address("Tokyo, Japan", 35.6762, 139.6503));
    }

    /**
     * Builds the screen with no intent extras and settles so its list is filled.
     */
    private MyLocationActivity startScreen() {
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        settle(100);
        return screen;
    }

    /**
     * Types the name and taps the search action; the results arrive later.
     */
    private static void search(MyLocationActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.et_search_location)).setText(name);
        screen.findViewById(R.id.tv_search_location).performClick();
    }

    /** Searches the stub geocode service and taps the result row with the given name. */
    private static void pickSearchResult(MyLocationActivity screen, String name, String result) {
        search(screen, name);
        ListView list = screen.findViewById(R.id.lv_search_result);
        // Waits until the list is visible and holds rows, since the search answer comes back
        // asynchronously.
        waitFor("search results", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Only an exact match of the shown text counts.
            if (((TextView) item.findViewById(R.id.tv_info_location_search)).getText().toString().equals(result)) {
                item.findViewById(R.id.ll_item_search).performClick();
                settle(100);
                return;
            }
        }
        // Reached only when no shown row had exactly that text.
        throw new AssertionError("no result " + result);
    }

    private static View row(MyLocationActivity screen, int position) {
        // Settles first so pending adapter changes are laid out; position indexes attached
        // children, which matches the list position only while the list is scrolled to its top.
        settle(100);
        return ((RecyclerView) screen.findViewById(R.id.rv_my_location)).getChildAt(position);
    }

    /**
     * Shown names of all attached rows, in screen order.
     */
    private static List<String> rows(MyLocationActivity screen) {
        settle(100);
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvInfoLocation)).getText().toString());
        }
        return out;
    }

    /**
     * Formatted addresses in stored order, to compare with what the list shows.
     */
    private static List<String> names(List<Address> addresses) {
        List<String> out = new ArrayList<>();
        for (Address address : addresses) out.add(address.getFormatted_address());
        return out;
    }

    /**
     * Clicks the given button of the latest alert dialog, which must be showing, then settles 500
     * ms so the change reaches storage and the list.
     */
    private static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        settle(500);
    }
}
