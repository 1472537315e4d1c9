/*
 * Every operation reads the whole list from PreferenceHelper, changes the copy and writes the
 * whole list back. Positions are the order of insertion, and names are compared by formatted
 * address.
 */
package com.calrelio.hbapps.weather.forecast.database;

import android.content.Context;

import com.calrelio.hbapps.weather.forecast.models.location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** The saved address list (the places the user added), kept in order as JSON. */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> list = (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {}.getType(), context);
        // A missing or unreadable list becomes an empty one, so callers never get null.
        return list != null ? list : new ArrayList<Address>();
    }

    private static void saveAddressList(Context context, ArrayList<Address> list) {
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    /** Appends the address unless one of the same name is saved already. */
    public static void addAddress(Context context, Address address) {
        ArrayList<Address> list = getAddressList(context);
        for (Address saved : list) {
            // Only the formatted address is compared. The same name with different coordinates is
            // still treated as already saved.
            if (saved.getFormatted_address().equals(address.getFormatted_address())) {
                return;
            }
        }
        list.add(address);
        saveAddressList(context, list);
    }

    /** Removes the saved address at position. */
    public static void removeAddress(Context context, int position) {
        ArrayList<Address> list = getAddressList(context);
        // An out-of-range position changes nothing and writes nothing.
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            saveAddressList(context, list);
        }
    }

    /** Removes every saved address with this formatted address. */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> list = getAddressList(context);
        // The loop walks backwards so that removing an item does not shift the indices still to be
        // visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (formattedAddress.equals(list.get(i).getFormatted_address())) {
                list.remove(i);
            }
        }
        // The list is written back even when nothing matched.
        saveAddressList(context, list);
    }
}
