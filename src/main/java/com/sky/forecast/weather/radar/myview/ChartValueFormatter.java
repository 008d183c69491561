package com.sky.forecast.weather.radar.myview;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Labels the hourly chart's points as whole degrees, e.g. "21°". */
public class ChartValueFormatter extends ValueFormatter {

    public ChartValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value) {
        return Math.round(value) + "\u00B0";
    }
}
