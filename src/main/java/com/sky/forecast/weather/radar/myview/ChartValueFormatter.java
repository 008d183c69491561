package com.sky.forecast.weather.radar.myview;

import android.content.Context;

import com.github.mikephil.charting.e.f;

/** Labels the hourly chart's points as whole degrees, e.g. "21°". */
public class ChartValueFormatter implements f {

    public ChartValueFormatter(Context context) {
    }

    @Override
    public String a(float value) {
        return Math.round(value) + "\u00B0";
    }
}
