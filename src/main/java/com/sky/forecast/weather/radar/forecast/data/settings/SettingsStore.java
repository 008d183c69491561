/*
 * Typed get and put calls on one preferences file, "app_settings". Each call opens the file by
 * name from the given context, so callers need no shared instance.
 */
package com.sky.forecast.weather.radar.forecast.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings file, which PreferenceHelper reads and writes through. */
public class SettingsStore {

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * def is returned when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    /**
     * apply updates the values in memory at once, so a following get sees the new value even
     * before the disk write ends.
     */
    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
