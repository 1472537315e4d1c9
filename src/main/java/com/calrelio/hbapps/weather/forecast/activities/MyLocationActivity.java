/*
 * The screen keeps two lists, the saved addresses and the latest search results, each shared by
 * reference with its adapter. Storage goes through Preference, and the lists are only cleared and
 * refilled. A search runs in three steps: search() sends the geocode request, onRequestSuccess
 * turns the JSON into Address items, and a tap on one goes through addAddress. Every path that
 * alters stored data sets listChanged. The caller then gets that flag from buildResult, both when
 * the screen returns a tapped address and when back is pressed.
 */
package com.calrelio.hbapps.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calrelio.hbapps.weather.forecast.R;
import com.calrelio.hbapps.weather.forecast.adapters.LocationListAdapter;
import com.calrelio.hbapps.weather.forecast.adapters.SearchResultAdapter;
import com.calrelio.hbapps.weather.forecast.database.Preference;
import com.calrelio.hbapps.weather.forecast.database.PreferenceHelper;
import com.calrelio.hbapps.weather.forecast.helpers.WeatherUtils;
import com.calrelio.hbapps.weather.forecast.models.address.AddressLocation;
import com.calrelio.hbapps.weather.forecast.models.address.CurrentLocation;
import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.calrelio.hbapps.weather.forecast.network.GeocodeRequest;
import com.calrelio.hbapps.weather.forecast.network.GeocodeUrlBuilder;
import com.calrelio.hbapps.weather.forecast.network.RequestType;
import com.calrelio.hbapps.weather.forecast.weather.OnItemClickListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * Manages the saved addresses: lists them, searches the geocode service by name and saves a
 * picked result, deletes one or the selected ones, and switches the current location. The caller
 * (request 110) gets KEY_FORMATTED_ADDRESS for a tapped address and KEY_ADDRESS_LIST_BE_CHANGED
 * after any change.
 */
public class MyLocationActivity extends BaseWeatherActivity implements OnItemClickListener,
        LocationListAdapter.OnDataChangedListener, View.OnClickListener {

    /**
     * This is the same list object locationAdapter was built with, so it is only cleared and
     * refilled and never reassigned.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Filled only by a successful SEARCH_ADDRESS reply. It is emptied after a result is picked,
     * which hides the result list.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    private LocationListAdapter locationAdapter;
    private SearchResultAdapter searchAdapter;
    private EditText searchText;
    private ListView searchList;
    private TextView editButton;
    private TextView deleteButton;
    /**
     * Flipped by the edit button. The adapter mode, the button label and the delete button's
     * visibility all follow it.
     */
    private boolean selectionMode = false;
    /**
     * Once true it stays true for the life of the screen, and it decides whether buildResult adds
     * KEY_ADDRESS_LIST_BE_CHANGED.
     */
    private boolean listChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        searchText = findViewById(R.id.et_search_location);
        searchList = findViewById(R.id.lv_search_result);
        editButton = findViewById(R.id.tv_edit_location);
        deleteButton = findViewById(R.id.tv_delete_selected);
        RecyclerView locationRecycler = findViewById(R.id.rv_my_location);
        CompoundButton currentLocationSwitch = findViewById(R.id.sw_current_location);

        locationAdapter = new LocationListAdapter(this, addresses, false, this, this);
        locationRecycler.setLayoutManager(new LinearLayoutManager(this));
        locationRecycler.setAdapter(locationAdapter);
        searchAdapter = new SearchResultAdapter(this, searchResults, this);
        searchList.setAdapter(searchAdapter);
        // The addresses list must be loaded after locationAdapter exists, because loadAddresses
        // notifies that adapter.
        loadAddresses();

        findViewById(R.id.iv_back_location).setOnClickListener(this);
        findViewById(R.id.tv_search_location).setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // The stored state is applied before the listener is attached, so showing it does not mark
        // the list as changed.
        currentLocationSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, MyLocationActivity.this);
                // ApplicationModules.getAddressList puts the current location first while this key
                // is on. Toggling it therefore changes the pages the caller shows.
                listChanged = true;
            }
        });
    }

    /**
     * This refills the shared list in place, so the adapter sees the new contents after
     * notifyDataSetChanged. Preference.getAddressList returns an empty list rather than null.
     */
    private void loadAddresses() {
        addresses.clear();
        if (Preference.getAddressList(this) != null) {
            addresses.addAll(Preference.getAddressList(this));
        }
        locationAdapter.notifyDataSetChanged();
    }

    private void search() {
        // Input is trimmed. A blank or all-space entry returns with no toast and no request.
        String name = searchText.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        // This check comes before the progress dialog is shown, so the no-network path leaves no
        // dialog open.
        if (!WeatherUtils.isNetworkAvailable(this)) {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
            return;
        }
        // The base class callbacks close this dialog on success or error.
        WeatherUtils.showProgressDialog(this, getString(R.string.alert_loading_data));
        new GeocodeRequest().execute(GeocodeUrlBuilder.buildSearchUrl(name), "SEARCH_ADDRESS", false,
                this, RequestType.SEARCH_ADDRESS);
    }

    @Override
    public void onRequestSuccess(RequestType type, String response, String tag) {
        // The super call dismisses the progress dialog before the results are parsed.
        super.onRequestSuccess(type, response, tag);
        if (type == RequestType.SEARCH_ADDRESS) {
            // Old results are cleared first, so a failed parse does not leave the previous search
            // on screen.
            searchResults.clear();
            try {
                // Any failure is only logged, including bad JSON or a missing results list.
                // Results added before the failure stay in the list.
                CurrentLocation result = new Gson().fromJson(response, CurrentLocation.class);
                for (AddressLocation location : result.getResults()) {
                    Address address = new Address();
                    address.setFormatted_address(location.getFormatted_address());
                    address.setGeometry(location.getGeometry());
                    searchResults.add(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // An empty reply and a parse failure look the same here: a toast, and the list is
            // hidden.
            if (searchResults.isEmpty()) {
                UtilsLib.showToast(this, getString(R.string.msg_no_location_found));
            }
            showSearchResults();
        }
    }

    @Override
    public void onRequestError(RequestType type, int errorCode, String error) {
        super.onRequestError(type, errorCode, error);
        if (type == RequestType.SEARCH_ADDRESS) {
            // The service's error text is shown as given. Errors of other request types are
            // ignored beyond the dialog dismissal.
            UtilsLib.showToast(this, error);
        }
    }

    private void showSearchResults() {
        searchAdapter.notifyDataSetChanged();
        searchList.setVisibility(searchResults.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves a picked search result at the end of the address list, once per formatted address.
     */
    private void addAddress(Address address) {
        // The whole list is scanned without stopping early. A match anywhere skips the save and
        // leaves listChanged untouched.
        boolean saved = false;
        for (Address item : addresses) {
            saved |= item.getFormatted_address().equals(address.getFormatted_address());
        }
        if (!saved) {
            // Preference.addAddress makes the same name check against storage, and the entry goes
            // at the end of the saved list.
            Preference.addAddress(this, address);
            listChanged = true;
            loadAddresses();
        }
        // The search box and results are cleared even when the address was already saved, so a
        // duplicate pick looks the same as a new one.
        searchText.setText("");
        searchResults.clear();
        showSearchResults();
    }

    @Override
    public void onItemClick(View view, int position, boolean nestScrollView) {
        // Both adapters report to this one listener, and the tapped row's view id tells which list
        // the position belongs to.
        switch (view.getId()) {
            case R.id.ll_item_search:
                addAddress(searchResults.get(position));
                break;
            case R.id.ll_my_location:
                // The tapped address's formatted address goes back together with the change flag,
                // so the caller can reload and then move to that page.
                Intent intent = buildResult();
                intent.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // The adapter has already changed storage by this point, so the list is re-read rather
        // than edited in memory.
        listChanged = true;
        loadAddresses();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_location:
                handleBack();
                break;
            case R.id.tv_search_location:
                search();
                break;
            case R.id.tv_edit_location:
                // Each tap toggles the mode. The label shows Done while selecting and Edit
                // otherwise, and the delete button is only visible while selecting.
                selectionMode = !selectionMode;
                locationAdapter.setSelectionMode(selectionMode);
                editButton.setText(selectionMode ? R.string.btn_done_location : R.string.btn_edit_location);
                deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_delete_selected:
                // In selection mode the adapter's confirm dialog deletes every selected address.
                if (!locationAdapter.hasNoSelection()) {
                    // With nothing selected the tap does nothing.
                    locationAdapter.confirmDelete(0);
                }
                break;
            default:
                break;
        }
    }

    private Intent buildResult() {
        Intent intent = new Intent();
        // The extra is only added when something changed. A caller that finds it missing can
        // assume the list is as before.
        if (listChanged) {
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        return intent;
    }

    @Override
    public void handleBack() {
        // Back always returns RESULT_OK. The caller has to tell a change from no change by the
        // extra, not by the result code.
        setResult(RESULT_OK, buildResult());
        finish();
    }
}
