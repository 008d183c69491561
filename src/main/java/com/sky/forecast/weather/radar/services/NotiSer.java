/*
 * Reads the weather last saved for the home page and, depending on the start intent, posts either
 * the current conditions or a one-off daily summary, then stops itself. Both notifications share
 * one channel and open MainScreen, and their temperatures go through temperatureText, which
 * LockManager also uses.
 */
package com.sky.forecast.weather.radar.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sky.forecast.weather.radar.MainScreen;
import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.utils.WeatherUtils;

/**
 * Posts the home page's weather (KEY_ADD_DATABASE_WEATHER) as a notification, ongoing when
 * KEY_NOTIFICATION_ONGOING is on; with EXTRA_DAILY it posts the day's forecast instead.
 */
public class NotiSer extends Service {
    /**
     * Boolean extra on the start intent; true selects the daily summary.
     */
    public static final String EXTRA_DAILY = "KEY_DAILY_NEWS";
    private static final String CHANNEL_ID = "weather";
    /**
     * The daily notification uses its own id, so the two can be shown side by side.
     */
    public static final int ID_WEATHER = 1;
    private static final int ID_DAILY = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WeatherEntity weather = PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, this);
        if (weather != null && weather.getCurrently() != null) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O; creating the same id again reuses
            // the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for both
            // notifications.
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainScreen.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(WeatherUtils.getIconResource(weather.getCurrently().getIcon()))
                    .setContentIntent(open);
            // A null intent counts as not daily.
            boolean daily = intent != null && intent.getBooleanExtra(EXTRA_DAILY, false);
            // A daily request without daily data posts nothing, because the else branch runs only
            // when daily is false.
            if (daily && weather.getDaily() != null && !weather.getDaily().getData().isEmpty()) {
                // Entry 0 is taken as today's forecast.
                DataDay day = weather.getDaily().getData().get(0);
                builder.setContentTitle(getString(R.string.lbl_today_weather_news) + ": " + weather.getAddressFormatted())
                        .setContentText(temperatureText(this, day.getTemperatureMin()) + " / "
                                + temperatureText(this, day.getTemperatureMax()) + "  " + day.getSummary())
                        .setAutoCancel(true);
                nm.notify(ID_DAILY, builder.build());
            } else if (!daily) {
                builder.setContentTitle(temperatureText(this, weather.getCurrently().getTemperature())
                        + "  " + weather.getAddressFormatted())
                        .setContentText(weather.getCurrently().getSummary())
                        .setOngoing(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this));
                nm.notify(ID_WEATHER, builder.build());
            }
        }
        // Stopping by this start id keeps a newer pending start from being cut short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** A service temperature (°F) in the unit of the settings, e.g. "72°F" or "22°C". */
    public static String temperatureText(Context context, double fahrenheit) {
        // Fahrenheit is used when the setting was never saved. For example, 71.6 gives "72°F", or
        // with Celsius it converts to 22.0 and gives "22°C".
        if (PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", context, true)) {
            return Math.round(fahrenheit) + "°F";
        }
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "°C";
    }
}
