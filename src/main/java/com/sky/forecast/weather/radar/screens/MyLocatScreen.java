/*
 * Lets the user manage the tracked locations and hand one back to the caller. The saved list is
 * loaded from Preference into addresses, shown through addressAdapter, and written back after
 * every add or delete. A search sends the typed name to the geocode endpoint and fills results and
 * resultNames in step, so a tapped row index maps to its Address. Toggling the current-location
 * switch, adding or deleting sets changed. Tapping a saved address, picking a search result and
 * pressing back all leave through finishWithResult, which turns that state into extras.
 */
package com.sky.forecast.weather.radar.screens;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.BaseApplication;
import com.sky.forecast.weather.radar.internet.WeatherApiUrls;
import com.sky.forecast.weather.radar.utils.WeatherUtils;

import java.util.ArrayList;

/**
 * The location list: the current-location switch, the saved addresses (pick, delete) and a search
 * that geocodes a name and adds the chosen place. Returns RESULT_OK with KEY_ADDRESS_LIST_BE_CHANGED
 * when the list or switch changed and KEY_FORMATTED_ADDRESS for the picked or added address.
 */
public class MyLocatScreen extends AppCompatActivity {
    /**
     * Backs addressAdapter in the saved order, so positions from the list view index straight into
     * it.
     */
    private final ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Index-aligned with resultNames: search row i shows resultNames i and maps to results i.
     */
    private final ArrayList<Address> results = new ArrayList<>();
    private final ArrayList<String> resultNames = new ArrayList<>();
    private ArrayAdapter<Address> addressAdapter;
    private ArrayAdapter<String> resultAdapter;
    private EditText searchBox;
    /**
     * Read only when finishing, to decide whether KEY_ADDRESS_LIST_BE_CHANGED is sent.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_locat_screen);
        searchBox = findViewById(R.id.et_search_place);
        findViewById(R.id.btn_search_place).setOnClickListener(v -> search());
        // Any editor action, such as the keyboard's search or done key, runs the same search;
        // returning true consumes the action.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });

        CompoundButton currentSwitch = findViewById(R.id.sw_current_location);
        currentSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        // The preference is written at once, so the toggle persists even if the screen is left
        // some other way.
        currentSwitch.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", checked, this);
            changed = true;
        });

        addresses.addAll(Preference.getAddressList(this));
        // Each row uses the base ArrayAdapter view, then overwrites its text with the formatted
        // address and binds the delete icon.
        addressAdapter = new ArrayAdapter<Address>(this, R.layout.item_my_locat, R.id.tv_address_name, addresses) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.tv_address_name)).setText(getItem(position).getFormatted_address());
                // Rebound on every getView call, so a recycled row deletes the position it now
                // shows.
                row.findViewById(R.id.iv_delete_address).setOnClickListener(v -> deleteAddress(position));
                return row;
            }
        };
        ListView addressList = findViewById(R.id.lv_addresses);
        addressList.setAdapter(addressAdapter);
        // Picking a saved address leaves at once with its formatted address.
        addressList.setOnItemClickListener((parent, view, position, id) ->
                finishWithResult(addresses.get(position).getFormatted_address()));

        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, resultNames);
        ListView resultList = findViewById(R.id.lv_search_results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> addAddress(results.get(position)));
    }

    private void search() {
        // Trimmed, so a name of only spaces counts as empty and shows the field error without
        // sending a request.
        String name = searchBox.getText().toString().trim();
        if (name.isEmpty()) {
            searchBox.setError(getString(R.string.msg_enter_place_name));
            return;
        }
        if (!WeatherUtils.isNetworkAvailable(this)) {
            showNetworkDialog();
            return;
        }
        // The reply goes to showResults. A failed request only shows a toast and leaves the
        // previous results on screen.
        BaseApplication.getRequestQueue().add(new StringRequest(WeatherApiUrls.buildGeocodeUrl(name),
                this::showResults,
                error -> Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_LONG).show()));
    }

    private void showResults(String reply) {
        // Both lists are cleared first, so an empty reply leaves an empty list rather than the
        // last search's rows.
        results.clear();
        resultNames.clear();
        try {
            Gson gson = new Gson();
            // Expects an object with a results array. A missing array or a non-JSON reply throws
            // inside the try, and any rows parsed before that point stay.
            JsonArray array = gson.fromJson(reply, JsonObject.class).getAsJsonArray("results");
            for (JsonElement element : array) {
                Address address = gson.fromJson(element, Address.class);
                results.add(address);
                resultNames.add(address.getFormatted_address());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notified even after a parse failure, so the list view matches the cleared or partial
        // lists.
        resultAdapter.notifyDataSetChanged();
        if (results.isEmpty()) {
            Toast.makeText(this, R.string.msg_no_place_found, Toast.LENGTH_LONG).show();
        }
    }

    /** Saves the chosen result unless an address of that name is saved, and returns it. */
    private void addAddress(Address chosen) {
        // Checks every saved name ignoring case, so "Paris, France" and "paris, france" count as
        // one and nothing is stored twice; the chosen place is returned either way.
        boolean saved = false;
        for (Address address : addresses) {
            saved |= address.getFormatted_address().equalsIgnoreCase(chosen.getFormatted_address());
        }
        if (!saved) {
            addresses.add(chosen);
            Preference.saveAddressList(this, addresses);
            changed = true;
        }
        finishWithResult(chosen.getFormatted_address());
    }

    /**
     * Removes the entry, saves the list, then refreshes the view; the screen stays open so several
     * entries can be deleted.
     */
    private void deleteAddress(int position) {
        addresses.remove(position);
        Preference.saveAddressList(this, addresses);
        changed = true;
        addressAdapter.notifyDataSetChanged();
    }

    private void finishWithResult(String formattedAddress) {
        Intent data = new Intent();
        if (changed) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        // Null comes from the back press and means nothing was picked, so only the change flag, if
        // set, is sent.
        if (formattedAddress != null) {
            data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        }
        // RESULT_OK is set even when nothing changed; the caller tells the cases apart by the
        // extras.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(null);
    }

    /**
     * The positive button opens the Wi-Fi settings screen; cancel only closes the dialog, and the
     * search is not retried.
     */
    private void showNetworkDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_not_found)
                .setMessage(R.string.msg_network_setttings)
                .setPositiveButton(R.string.button_settings,
                        (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
