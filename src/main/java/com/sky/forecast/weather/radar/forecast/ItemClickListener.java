package com.sky.forecast.weather.radar.forecast;

import android.view.View;

/** Clicks on the hour and day items of the weather lists. */
public interface ItemClickListener {
    void onViewClick(View view, boolean isDetail);

    void onDayClick(View view, int position, boolean isDetail);
}
