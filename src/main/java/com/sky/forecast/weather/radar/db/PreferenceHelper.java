/*
 * A thin layer over AppGlobals.settingsStore. Booleans and ints pass straight through, objects are
 * stored as JSON strings via Gson, and a few named keys have their own helpers. The one-argument
 * boolean getter takes its default from ON_BY_DEFAULT, so an unset key in that list reads true and
 * any other unset key reads false.
 */
package com.sky.forecast.weather.radar.db;

import android.content.Context;

import com.google.gson.Gson;
import com.sky.forecast.weather.radar.forecast.AppGlobals;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/** Settings and stored objects, through AppGlobals.settingsStore. */
public class PreferenceHelper {
    /** Boolean settings that are on until first set. */
    private static final List<String> ON_BY_DEFAULT = Arrays.asList("KEY_CURRENT_LOCATION",
            "KEY_FIRT_SETTINGS", "KEY_TEMPERATURE_F", "KEY_SHOW_SUMMARY", "key_auto_change_bg");

    public static boolean getBooleanSPR(String key, Context context) {
        // E.g. an unset KEY_TEMPERATURE_F reads true and an unset KEY_DAILY_NOTI reads false. Once
        // a value has been saved, the default no longer matters.
        return getBooleanSPR(key, context, ON_BY_DEFAULT.contains(key));
    }

    public static boolean getBooleanSPR(String key, Context context, boolean def) {
        return AppGlobals.settingsStore.getBoolean(context, key, def);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        AppGlobals.settingsStore.putBoolean(context, key, value);
    }

    public static int getIntSPR(String key, Context context, int def) {
        return AppGlobals.settingsStore.getInt(context, key, def);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        AppGlobals.settingsStore.putInt(context, key, value);
    }

    /** The object stored under key as JSON, or null. */
    public static <T> T getObjectSPR(String key, Type type, Context context) {
        String json = AppGlobals.settingsStore.getString(context, key, null);
        // A missing key returns null without calling Gson. A new Gson is made for each call. T is
        // unchecked, so the caller must ask for the same type that was saved, or the cast fails
        // where the result is used.
        return json == null ? null : new Gson().<T>fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // Reading the value back with getObjectSPR needs the same type that was stored here.
        AppGlobals.settingsStore.putString(context, key, new Gson().toJson(object));
    }

    /** Marks the current location's weather as changed (for the widgets). */
    public static void saveKeyWeatherDataCurAllChange(Context context, boolean changed) {
        // Stored as a plain boolean setting, so getBooleanSPR with this key reads it, and it reads
        // false until first saved.
        saveBooleanSPR("KEY_WEATHER_DATA_CUR_ALL_CHANGE", changed, context);
    }

    /** "Rain" (default), "Wind", "Temperature" or "Clouds". */
    public static String getRadarHomeScreenType(Context context) {
        // Any string can be saved through saveRadarHomeScreenType, and this getter does not check
        // it against the four names.
        return AppGlobals.settingsStore.getString(context, "KEY_RADAR_HOME_SCREEN_TYPE", "Rain");
    }

    public static void saveRadarHomeScreenType(Context context, String type) {
        AppGlobals.settingsStore.putString(context, "KEY_RADAR_HOME_SCREEN_TYPE", type);
    }
}
