package com.sky.forecast.weather.radar.internet;

/** What a service request asked for. */
public enum RequestType {
    CURRENT_LOCATION_IP, WEATHER_REQUEST
}
