/*
 * A whole forecast reply for one place, holding its current, hourly and daily parts. Only
 * updatedTime and addressFormatted have setters, so these are the two fields that can change after
 * the object is built.
 */
package com.sky.forecast.weather.radar.datamodel.weather;

import java.io.Serializable;

/** A forecast reply for one place, with the time it was stored and the address it was fetched for. */
public class WeatherEntity implements Serializable {
    /**
     * Coordinates are held as text, not as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * A zone name as text. DailyAdapter.formatDay takes a name like this and falls back to UTC
     * when it is null.
     */
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Set by the caller through setUpdatedTime, so it must only be compared with values in the
     * same unit.
     */
    private long updatedTime;
    private String addressFormatted;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
