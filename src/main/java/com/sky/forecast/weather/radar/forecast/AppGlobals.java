package com.sky.forecast.weather.radar.forecast;

import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sky.forecast.weather.radar.forecast.data.cache.WeatherCache;
import com.sky.forecast.weather.radar.forecast.data.location.LocationStore;
import com.sky.forecast.weather.radar.forecast.data.settings.SettingsStore;

/**
 * Process-wide state held in static fields. The cache and the two stores are created once, when
 * the class is first loaded, and every caller shares those same instances.
 */
public class AppGlobals {

    /** Inter Ad. */
    public static InterstitialAd interstitialAd;
    /** Ads load indicator. */
    public static boolean adsLoaded;
    /**Main Ad View*/
    public static AdView mainAdView;
    /**Second Ad View*/
    public static AdView secondAdView;
    /**Third Ad View*/
    public static AdView thirdAdView;
    /**Fourth Ad View*/
    public static AdView fourthAdView;
    /**Fifth Ad View*/
    public static AdView fifthAdView;
    /** Hours frag tag. */
    public static String hoursFragTag = "WeatherHoursFrag";
    /** Days frag tag. */
    public static String daysFragTag = "WeatherDaysFrag";
    /** Support Email Address. */
    public static String supportEmail = "support@weatherapp.example";
    /**
     * Has no initializer, so it starts at 0, the int field default. Nothing in this class changes
     * it.
     */
    public static int counter;
    /** Fade animation */
    public final static AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.2f);

    /**
     * Weather cache
     */
    public static WeatherCache weatherCache = new WeatherCache();

    /**
     * Application preferences
     */
    public static SettingsStore settingsStore = new SettingsStore();

    /**
     * Location name store
     */
    public static LocationStore locationStore = new LocationStore();

}
