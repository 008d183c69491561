package com.sky.forecast.weather.radar.forecast;

import com.android.volley.VolleyError;
import com.sky.forecast.weather.radar.internet.RequestType;

/** Replies of the weather service requests. */
public interface RequestCallback {
    /** The reply to the request for url. */
    void onSuccess(RequestType type, String result, String url);

    /** The service answered with an error. */
    void onError(RequestType type, int errorCode, String errorMsg);

    /** The request failed on the network. */
    void onErrorResponse(VolleyError error);
}
