/*
 * Gives the app's activities one base that accepts request callbacks as no-ops and sends the
 * system back press through onBack, so a subclass overrides only the hooks it needs.
 */
package com.sky.forecast.weather.radar.screens;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.sky.forecast.weather.radar.forecast.RequestCallback;
import com.sky.forecast.weather.radar.internet.RequestType;

/**
 * Base of the app's activities: request callbacks with empty defaults, and back handled by onBack.
 */
public class BaseActivity extends AppCompatActivity implements RequestCallback {

    public Activity getActivityContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Override point for back; this default calls the framework's back handling, because
     * onBackPressed does nothing but delegate here.
     */
    public void onBack() {
        super.onBackPressed();
    }

    @Override
    public void onSuccess(RequestType type, String result, String url) {
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
