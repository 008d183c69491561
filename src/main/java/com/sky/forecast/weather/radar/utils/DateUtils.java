package com.sky.forecast.weather.radar.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats times at a place: the UTC time shifted by the place's offset (ms). */
public class DateUtils {

    private static String format(DateFormat format, long millis, int offsetMs) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMs));
    }

    /** The pattern in the app's current language, e.g. "EEE" gives "Mon". */
    public static String formatLocalized(long millis, int offsetMs, String pattern, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return format(new SimpleDateFormat(pattern, locale), millis, offsetMs);
    }

    /** The date in the device's date format. */
    public static String formatDate(long millis, int offsetMs, Context context) {
        return format(android.text.format.DateFormat.getDateFormat(context), millis, offsetMs);
    }

    public static String formatTime(long millis, int offsetMs, String pattern) {
        return format(new SimpleDateFormat(pattern, Locale.getDefault()), millis, offsetMs);
    }

    public static String formatNow(int offsetMs, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMs, pattern);
    }
}
