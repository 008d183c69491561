/*
 * A read-only record of the conditions at time. It has no setters, so its fields are set only by
 * the code that builds or deserializes it.
 */
package com.sky.forecast.weather.radar.datamodel.weather;

import java.io.Serializable;

/** The conditions now (service units: °F, mph, fractions). */
public class Currently implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double humidity;
    private double windSpeed;
    private double windBearing;
    /**
     * Following the class note, precipProbability, humidity and cloudCover are fractions, so 0.4
     * means 40%. Each of them needs scaling by 100 to be shown as a percentage.
     */
    private double precipProbability;
    private double cloudCover;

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

    public double getWindBearing() {
        return windBearing;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public double getCloudCover() {
        return cloudCover;
    }
}
