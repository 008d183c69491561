/*
 * Keeps one lock view for the whole process, added as a full-screen overlay and filled from the
 * saved home weather. The first lock call adds the view; later calls only refresh the time and
 * weather. unlock removes the view and clears the field, so a non-null lockView is what isLocked
 * reports. The application context is used for inflating, for the window and for the unlock
 * button, so no activity or service context is held by the view.
 */
package com.sky.forecast.weather.radar.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.services.NotiSer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock view: the time and the home weather shown over other apps. Its unlock button removes it
 * and broadcasts "com.sky.forecast.weather.radar.unlock".
 */
public class LockManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LockManager instance;
    /**
     * Non-null exactly while the overlay is attached.
     */
    private View lockView;

    public static LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public boolean isLocked(Context context) {
        return lockView != null;
    }

    /** Shows the lock view, or refreshes it when it is already shown. */
    public void lock(Context context) {
        final Context app = context.getApplicationContext();
        if (lockView == null) {
            lockView = LayoutInflater.from(app).inflate(R.layout.lock_view, null);
            lockView.findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    unlock(app);
                }
            });
            // Uses TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it. The flags lay
            // the view out over the whole screen with the status bar hidden.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(lockView, params);
        }
        // Set on every call, so a repeated lock refreshes the clock; 14:05 shows as "2:05 PM" with
        // the 12-hour setting in an English locale, else as "14:05".
        String pattern = PreferenceHelper.getBooleanSPR("KEY_TIME_FORMAT_12H", app) ? "h:mm a" : "HH:mm";
        ((TextView) lockView.findViewById(R.id.tv_lock_time)).setText(
                new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()));
        WeatherEntity weather = PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app);
        // Without saved weather only the time changes; the weather fields keep their earlier or
        // layout values.
        if (weather != null && weather.getCurrently() != null) {
            ((TextView) lockView.findViewById(R.id.tv_lock_temp)).setText(
                    NotiSer.temperatureText(app, weather.getCurrently().getTemperature()));
            ((TextView) lockView.findViewById(R.id.tv_lock_address)).setText(weather.getAddressFormatted());
            ((TextView) lockView.findViewById(R.id.tv_lock_summary)).setText(weather.getCurrently().getSummary());
            ((ImageView) lockView.findViewById(R.id.iv_lock_icon)).setImageResource(
                    WeatherUtils.getIconResource(weather.getCurrently().getIcon()));
        }
    }

    /** Removes the lock view and broadcasts the unlock. */
    public void unlock(Context context) {
        // A second unlock does nothing and sends no second broadcast.
        if (lockView != null) {
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(lockView);
            lockView = null;
            // Broadcast only after the view is removed, so receivers see it already gone.
            context.sendBroadcast(new Intent("com.sky.forecast.weather.radar.unlock"));
        }
    }
}
