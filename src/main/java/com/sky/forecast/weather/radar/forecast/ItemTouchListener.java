package com.sky.forecast.weather.radar.forecast;

import android.view.View;

/** Touches on the hour and day items of the weather lists. */
public interface ItemTouchListener {
    void onItemTouch(View view, int position);
}
