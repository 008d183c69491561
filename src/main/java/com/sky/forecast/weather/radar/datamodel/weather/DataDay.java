/*
 * One forecast day, read through getters only. DailyAdapter formats its time in the place's zone
 * and shows the two temperature bounds.
 */
package com.sky.forecast.weather.radar.datamodel.weather;

import java.io.Serializable;

/** One day of the forecast (times in unix seconds). */
public class DataDay implements Serializable {
    private long time;
    private long sunriseTime;
    private long sunsetTime;
    private String summary;
    private String icon;
    /**
     * Both temperature bounds are in Fahrenheit as received. DailyAdapter.degrees converts them
     * when Celsius is chosen, so 50 °F shows as 10°.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double humidity;
    private double windSpeed;
    private double cloudCover;
    private double precipProbability;

    public long getTime() {
        return time;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }
}
