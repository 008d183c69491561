package com.sky.forecast.weather.radar.datamodel;

/** One day's bar: its span, minimum and maximum, and the week's largest span and extremes. */
public class BarChartItem {
    public int progressMax;
    public int tempMax;
    public int tempMin;
    public int spread;
    public int min;
    public int max;

    public BarChartItem(int spread, int min, int max) {
        this.spread = spread;
        this.min = min;
        this.max = max;
    }
}
