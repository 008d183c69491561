package com.sky.forecast.weather.radar.forecast.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sky.forecast.weather.radar.datamodel.weather.DataHour;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Weather entities by cache key: in memory in front of the stored copies (a preferences file of
 * JSON). clear() empties only the memory.
 */
public class WeatherCache {
    private final Map<String, WeatherEntity> memory = new HashMap<>();
    private final Gson gson = new Gson();

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
    }

    public synchronized WeatherEntity get(Context context, String key) {
        WeatherEntity weather = memory.get(key);
        if (weather == null) {
            String json = prefs(context).getString(key, null);
            if (json != null) {
                weather = gson.fromJson(json, WeatherEntity.class);
                memory.put(key, weather);
            }
        }
        return weather;
    }

    public synchronized void put(Context context, String key, WeatherEntity weather) {
        memory.put(key, weather);
        prefs(context).edit().putString(key, gson.toJson(weather)).apply();
    }

    public synchronized void clear() {
        memory.clear();
    }

    /** Drops from every stored entity the hours that ended before nowSec. */
    public synchronized void dropPastHours(Context context, long nowSec) {
        // Fresh copies are trimmed, not the lists that pages show.
        memory.clear();
        for (String key : prefs(context).getAll().keySet()) {
            WeatherEntity weather = get(context, key);
            if (weather == null || weather.getHourly() == null || weather.getHourly().getData() == null) {
                continue;
            }
            Iterator<DataHour> it = weather.getHourly().getData().iterator();
            while (it.hasNext()) {
                if (it.next().getTime() + 3600 <= nowSec) {
                    it.remove();
                }
            }
            put(context, key, weather);
        }
    }
}
