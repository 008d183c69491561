package com.sky.forecast.weather.radar.forecast;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within one second.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < 1000) {
            return;
        }
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
