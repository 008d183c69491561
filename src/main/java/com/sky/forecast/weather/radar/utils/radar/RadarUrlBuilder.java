package com.sky.forecast.weather.radar.utils.radar;

import android.content.Context;

import com.sky.forecast.weather.radar.db.PreferenceHelper;

/** URL parameters of the radar page for a radar type (lower case: rain, wind, temperature, clouds). */
public class RadarUrlBuilder {

    public static String getOverlayParam(String style) {
        switch (style) {
            case "wind":
                return "wind";
            case "temperature":
                return "temp";
            case "clouds":
                return "clouds";
            default:
                return "rain";
        }
    }

    /** The unit of the shown layer as the settings give it: temperature unit or wind speed unit. */
    public static String getExtraParams(Context context, String style) {
        if ("temperature".equals(style)) {
            return "&metricTemp=" + (PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", context, true) ? "F" : "C");
        }
        if ("wind".equals(style)) {
            String[] units = {"kmh", "mph", "ms"};
            int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            return "&metricWind=" + units[unit == 0 || unit == 1 ? unit : 2];
        }
        return "";
    }
}
