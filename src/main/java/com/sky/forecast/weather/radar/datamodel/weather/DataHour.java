/*
 * One forecast hour, read through getters only. HourlyAdapter shows its time (multiplied by 1000
 * for formatting), its icon and its temperature.
 */
package com.sky.forecast.weather.radar.datamodel.weather;

import java.io.Serializable;

/** One hour of the forecast. */
public class DataHour implements Serializable {
    private long time;
    private String summary;
    private String icon;
    /**
     * In Fahrenheit as received. HourlyAdapter converts it when set to Celsius, so 68 °F shows as
     * 20°.
     */
    private double temperature;
    private double humidity;
    private double windSpeed;
    private double precipProbability;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }
}
