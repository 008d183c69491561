/*
 * Keeps the daily-notification flag in settings and keeps an alarm in step with it. Enabling
 * schedules a repeating wake-up alarm that starts NotiSer with EXTRA_DAILY, and disabling cancels
 * that alarm. The flag reads false until first saved, because KEY_DAILY_NOTI is not one of
 * PreferenceHelper's on-by-default keys.
 */
package com.sky.forecast.weather.radar.dailynoti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.services.NotiSer;

import java.util.Calendar;

/**
 * Daily weather news: when enabled, a daily alarm (7:00) has NotiSer post the day's weather.
 */
public class DailyNotiHelper {
    private static final String KEY_DAILY_NOTI = "KEY_DAILY_NOTI";

    public static boolean isNotiEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR(KEY_DAILY_NOTI, context);
    }

    /** Saves the flag and sets or cancels the daily alarm. */
    public static void setNotiEnabled(Context context, boolean enabled) {
        PreferenceHelper.saveBooleanSPR(KEY_DAILY_NOTI, enabled, context);
        Intent intent = new Intent(context, NotiSer.class).putExtra(NotiSer.EXTRA_DAILY, true);
        // Both paths build an equal PendingIntent (request code 1, same intent), which is what
        // lets cancel find the alarm set earlier. FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pi = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (enabled) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 7);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            // If 7:00 today is now or already past, the first alarm moves to tomorrow. E.g.
            // enabling at 9:30 gives a first alarm at 7:00 the next day.
            if (time.getTimeInMillis() <= System.currentTimeMillis()) {
                time.add(Calendar.DAY_OF_MONTH, 1);
            }
            am.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        } else {
            am.cancel(pi);
        }
    }
}
