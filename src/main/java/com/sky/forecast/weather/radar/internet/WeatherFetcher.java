package com.sky.forecast.weather.radar.internet;

import com.sky.forecast.weather.radar.forecast.RequestCallback;

/** Requests the forecast of a place (service type 2, or 5 for a given time). */
public class WeatherFetcher {
    private final RequestCallback callback;
    private boolean requesting;

    public WeatherFetcher(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * time 0 asks for the forecast from now, otherwise for the day of that unix time. The reply
     * reaches onSuccess(WEATHER_REQUEST, json, url). A call while one is in flight is dropped.
     */
    public void requestWeather(double lat, double lng, long time) {
        if (requesting) {
            return;
        }
        requesting = true;
        String url = time == 0 ? WeatherApiUrls.buildForecastUrl(lat, lng)
                : WeatherApiUrls.buildForecastTimeUrl(lat, lng, time);
        BaseApplication.get(url, RequestType.WEATHER_REQUEST, callback, () -> requesting = false);
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
