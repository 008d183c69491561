/*
 * Shows every day of the KEY_DAY argument in a four-column grid, with the detail title, background
 * and back arrow, and the fourth banner ad below. onCreateView builds the list, keeps the ad
 * container and calls refresh. MainScreen calls refresh again once that banner has loaded.
 */
package com.sky.forecast.weather.radar.pieces;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sky.forecast.weather.radar.adapter.DailyAdapter;
import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.forecast.AppGlobals;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.utils.AdUtils;

import java.util.ArrayList;

/** The daily detail screen: every day of KEY_DAY, and the fourth banner. */
public class DailyForecastFragment extends BaseWeatherFragment {
    private LinearLayout adLayout;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_list, container, false);
        Bundle args = getArguments();
        // KEY_DAY must hold at least one day, because the first day's icon picks the background in
        // showAsDetail.
        ArrayList<DataDay> days = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        RecyclerView list = view.findViewById(R.id.rv_detail);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // KEY_TIMEZONE is passed to the adapter as it is.
        list.setAdapter(new DailyAdapter(getContext(), days, args.getString("KEY_TIMEZONE"), null, true));
        adLayout = view.findViewById(R.id.ll_ads_detail);
        showAsDetail(args.getString("KEY_ADDRESS_NAME"), days.get(0).getIcon());
        refresh();
        return view;
    }

    /** Shows the fourth banner (MainScreen calls this again when it has loaded). */
    public void refresh() {
        // adLayout is null until onCreateView has run, so an earlier refresh does nothing.
        if (adLayout != null) {
            AdUtils.showAd(adLayout, AppGlobals.fourthAdView);
        }
    }
}
