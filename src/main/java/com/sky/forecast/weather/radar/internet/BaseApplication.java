package com.sky.forecast.weather.radar.internet;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.forecast.weather.radar.forecast.RequestCallback;

import java.nio.charset.Charset;

/** The app's Application: foreground state and the one Volley queue. */
public class BaseApplication extends Application {
    /** The weather service origin in WeatherApiUrls. */
    private static final String API_ORIGIN = "https://wtapi.weatherapp.example";
    private static boolean appActive;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // The system property weather.api.url, when set, replaces the service origin.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(url -> {
            String origin = System.getProperty("weather.api.url");
            return origin != null && url.startsWith(API_ORIGIN) ? origin + url.substring(API_ORIGIN.length()) : url;
        }));
    }

    public static boolean isAppActive() {
        return appActive;
    }

    public static void onAppResumed() {
        appActive = true;
    }

    public static void onAppPaused() {
        appActive = false;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * GETs url; the reply goes to callback as type. An error reply of the service
     * ({"error":{"code":..,"message":..}}) goes to onError, any other failure to onErrorResponse.
     * done runs first in each case.
     */
    static void get(String url, RequestType type, RequestCallback callback, Runnable done) {
        requestQueue.add(new StringRequest(url, result -> {
            done.run();
            callback.onSuccess(type, result, url);
        }, error -> {
            done.run();
            JsonObject serviceError = parseError(error);
            if (serviceError != null) {
                callback.onError(type, serviceError.get("code").getAsInt(), serviceError.get("message").getAsString());
            } else {
                callback.onErrorResponse(error);
            }
        }));
    }

    private static JsonObject parseError(VolleyError error) {
        try {
            String body = new String(error.networkResponse.data, Charset.forName("UTF-8"));
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("error");
        } catch (Exception e) {
            return null;
        }
    }
}
