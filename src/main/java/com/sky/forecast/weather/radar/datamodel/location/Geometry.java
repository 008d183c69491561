/*
 * Wraps the point of a geocoding result. It is Serializable so it can be stored or passed along
 * with an Address.
 */
package com.sky.forecast.weather.radar.datamodel.location;

import java.io.Serializable;

/** The geocoding reply's geometry. */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
