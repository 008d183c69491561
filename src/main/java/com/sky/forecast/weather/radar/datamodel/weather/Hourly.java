/*
 * Groups the forecast hours under one summary and icon. data is the list HourlyAdapter binds, one
 * cell per entry, in the order given.
 */
package com.sky.forecast.weather.radar.datamodel.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The hourly forecast. */
public class Hourly implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataHour> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DataHour> getData() {
        return data;
    }
}
