/*
 * Reads and writes the saved address list by delegating to AppGlobals.locationStore.
 * ApplicationModules.getAddressList puts the current-location entry ahead of this list.
 */
package com.sky.forecast.weather.radar.db;

import android.content.Context;

import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.forecast.AppGlobals;

import java.util.ArrayList;

/** The saved addresses (not the current location), through AppGlobals.locationStore. */
public class Preference {

    public static ArrayList<Address> getAddressList(Context context) {
        return AppGlobals.locationStore.getAddresses(context);
    }

    public static void saveAddressList(Context context, ArrayList<Address> addresses) {
        AppGlobals.locationStore.saveAddresses(context, addresses);
    }
}
