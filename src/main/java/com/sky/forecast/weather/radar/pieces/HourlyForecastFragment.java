/*
 * Shows every hour of the KEY_HOURLY argument in a four-column grid, with the detail title,
 * background and back arrow, and the fourth banner ad below. onCreateView builds the list, keeps
 * the ad container and calls update. MainScreen calls update again once that banner has loaded.
 */
package com.sky.forecast.weather.radar.pieces;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sky.forecast.weather.radar.adapter.HourlyAdapter;
import com.sky.forecast.weather.radar.datamodel.weather.DataHour;
import com.sky.forecast.weather.radar.forecast.AppGlobals;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.utils.AdUtils;

import java.util.ArrayList;

/** The hourly detail screen: every hour of KEY_HOURLY, and the fourth banner. */
public class HourlyForecastFragment extends BaseWeatherFragment {
    private LinearLayout adLayout;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_list, container, false);
        Bundle args = getArguments();
        ArrayList<DataHour> hours = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        RecyclerView list = view.findViewById(R.id.rv_detail);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // KEY_OFFSET is read as an int. The temperature unit and time format are read once here;
        // this class keeps the base class's empty update hooks.
        list.setAdapter(new HourlyAdapter(getContext(), hours, args.getInt("KEY_OFFSET"), isFahrenheit(),
                is12HourFormat(), null, null));
        adLayout = view.findViewById(R.id.ll_ads_detail);
        // KEY_HOURLY must hold at least one hour, because the first hour's icon picks the
        // background.
        showAsDetail(args.getString("KEY_ADDRESS_NAME"), hours.get(0).getIcon());
        update();
        return view;
    }

    /** Shows the fourth banner (MainScreen calls this again when it has loaded). */
    public void update() {
        // adLayout is null until onCreateView has run, so an earlier update does nothing.
        if (adLayout != null) {
            AdUtils.showAd(adLayout, AppGlobals.fourthAdView);
        }
    }
}
