package com.sky.forecast.weather.radar.internet;

import android.content.Context;

import com.sky.forecast.weather.radar.forecast.RequestCallback;

/** Looks up the device's location by its IP address (service type 1). */
public class LocationRequester {
    private final RequestCallback callback;
    private boolean busy;

    public LocationRequester(RequestCallback callback) {
        this.callback = callback;
    }

    /** The reply reaches onSuccess(CURRENT_LOCATION_IP, json, url). */
    public void requestLocation(Context context) {
        busy = true;
        BaseApplication.get(WeatherApiUrls.buildIpUrl(), RequestType.CURRENT_LOCATION_IP, callback, () -> busy = false);
    }

    /** True while a lookup is in flight. */
    public boolean isBusy() {
        return busy;
    }
}
