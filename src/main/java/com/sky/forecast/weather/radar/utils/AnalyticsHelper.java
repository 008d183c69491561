package com.sky.forecast.weather.radar.utils;

import android.content.Context;
import android.util.Log;

/** Usage logging. */
public class AnalyticsHelper {

    /** Logs the country of the user's location (from the IP lookup). */
    public static void logCountry(Context context, String country) {
        Log.i("AnalyticsHelper", "country: " + country);
    }
}
