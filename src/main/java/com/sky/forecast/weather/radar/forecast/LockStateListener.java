package com.sky.forecast.weather.radar.forecast;

/**
 * Told when the lock screen weather is turned on or off; source names the control ("LOCK_HOME").
 */
public interface LockStateListener {
    void onLockChanged(boolean locked, String source);
}
