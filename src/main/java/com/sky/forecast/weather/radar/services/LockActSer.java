package com.sky.forecast.weather.radar.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sky.forecast.weather.radar.utils.LockManager;

/**
 * Lock screen weather: while it runs, the lock view (LockManager) is shown again each time the
 * screen turns off, and its time is refreshed each minute.
 */
public class LockActSer extends Service {
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockManager lockManager = LockManager.getInstance();
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) || lockManager.isLocked(context)) {
                lockManager.lock(context);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        LockManager.getInstance().unlock(this);
        super.onDestroy();
    }
}
