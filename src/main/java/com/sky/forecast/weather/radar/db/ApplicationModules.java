package com.sky.forecast.weather.radar.db;

import android.content.Context;

import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.forecast.AppGlobals;

import java.util.ArrayList;
import java.util.List;

/** The page list and the stored weather by cache key ("lat,lng"). */
public class ApplicationModules {
    /** Passed to PreferenceHelper.saveKeyWeatherDataCurAllChange when the current location changes. */
    public static final boolean IS_NEED_UPDATE_CURRENT = true;
    private static ApplicationModules instance;

    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The current-location entry first when KEY_CURRENT_LOCATION is on (unnamed and without
     * coordinates until one is known), then the saved addresses.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                current = new Address();
            }
            current.isCurrentAddress = true;
            list.add(current);
        }
        list.addAll(Preference.getAddressList(context));
        return list;
    }

    /** The stored current location (KEY_OBJECT_ADDRESS), or null. */
    public static Address getCurrentAddress(Context context) {
        return PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        return AppGlobals.weatherCache.get(context, key);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weather) {
        AppGlobals.weatherCache.put(context, key, weather);
    }

    /** Drops the hours already past from the stored weather. */
    public void clearOldDataOfHourlyWeather(Context context) {
        AppGlobals.weatherCache.dropPastHours(context, System.currentTimeMillis() / 1000);
    }
}
