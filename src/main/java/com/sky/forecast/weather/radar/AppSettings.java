package com.sky.forecast.weather.radar;

/**
 * Build switches: ads on; debug mode off (on: no splash ad, a shorter splash, no pro prompt).
 */
public class AppSettings {
    public static final boolean adsEnabled = true;
    public static final boolean debugMode = false;
}
