/*
 * Saves and loads the whole address list as one JSON string under the key "addresses" in the
 * "locations" preferences file.
 */
package com.sky.forecast.weather.radar.forecast.data.location;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.forecast.weather.radar.datamodel.location.Address;

import java.util.ArrayList;

/** The saved address list, as JSON in its own preferences file. */
public class LocationStore {

    public ArrayList<Address> getAddresses(Context context) {
        String json = context.getSharedPreferences("locations", Context.MODE_PRIVATE).getString("addresses", null);
        // The TypeToken carries the element type, so the entries come back as Address objects and
        // not as generic maps.
        ArrayList<Address> list = json == null ? null
                : new Gson().<ArrayList<Address>>fromJson(json, new TypeToken<ArrayList<Address>>() {
                }.getType());
        // Never returns null: when no list is saved, or the stored JSON is "null", a new empty
        // list is returned.
        return list == null ? new ArrayList<Address>() : list;
    }

    /**
     * Replaces the stored list as a whole; apply writes it in the background.
     */
    public void saveAddresses(Context context, ArrayList<Address> addresses) {
        context.getSharedPreferences("locations", Context.MODE_PRIVATE).edit()
                .putString("addresses", new Gson().toJson(addresses)).apply();
    }
}
