package com.sky.forecast.weather.radar.internet;

import com.sky.forecast.weather.radar.utils.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

/**
 * Every builder except buildIpFindUrl wraps an upstream request in one encoded "param" value on
 * the same api.php endpoint. That request has the fields version, type, app_id and request. Only
 * the type number and the inner request differ: ip 1, forecast 2, both geocoding calls 4, timed
 * forecast 5.
 */
public class WeatherApiUrls {

    // =============================================================================================
    // Methods
    // =============================================================================================
    /**
     * Builds the ip find url using the given authentication key.
     *
     * @param authKey ip find site authentication key.
     * @return url.
     */
    public static String buildIpFindUrl(String authKey) {
        // The key is appended as given, with no escaping, so it must already be safe to put in a
        // URL.
        return "https://ipfind.co/me?auth=" + authKey;
    }

    /**
     * Builds the ip url using ip find site.
     *
     * @return url.
     */
    public static String buildIpUrl() {

        // Build request string
        String reqString = new StringBuilder()
                .append("version=1")
                .append("&")
                .append("type=1")
                .append("&")
                .append("app_id=")
                .append("YOUR_APP_ID")
                .append("&")
                .append("request=https://ipfind.co/me?auth=TOH_KEY")
                .toString();

        // Encode the request as the param value
        String encodedRequest = WeatherUtils.encodeRequest(reqString);

        // The outer URL carries only the single param value. The inner request's own "?" and "&"
        // reach the server only inside that encoded value.
        StringBuilder urlBuilder = new StringBuilder()
                .append("https://")
                .append("wtapi")
                .append(".")
                .append("weatherapp")
                .append(".")
                .append("example")
                .append("/")
                .append("api.php?param=")
                .append(encodedRequest);

        // This logs the plain inner request before encoding, not the URL that is returned.
        DebugLog.loge("URL: " + reqString);

        // trim drops only leading or trailing whitespace. Whitespace inside the encoded value is
        // kept.
        return urlBuilder.toString().trim();
    }

    /**
     * Builds geocode google url for latitude and longitude.
     *
     * @param latitude latitude.
     * @param longitude longitude.
     * @return geocodeUrl.
     */
    public static String buildReverseGeocodeUrl(double latitude, double longitude) {

        // Get lat and lng
        DecimalFormat latlng = new DecimalFormat("#.####");
        String lat = latlng.format(latitude).replaceAll("\\,", "."); // Localization fix
        String lon = latlng.format(longitude).replaceAll("\\,", "."); // Localization fix

        // Build request string
        String reqString = new StringBuilder()
                .append("version=1")
                .append("&")
                .append("type=4")
                .append("&")
                .append("app_id=")
                .append("YOUR_APP_ID")
                .append("&")
                .append("request=https://maps.googleapis.com/maps/api/geocode/json?")
                .append("latlng=")
                .append(lat)
                .append(",")
                .append(lon)
                .append("&")
                .append("key=TOH_KEY")
                .toString();

        // Encode the request as the param value
        String encodedRequest = WeatherUtils.encodeRequest(reqString);

        // The inner request uses the coordinates to four decimals, a decimal comma turned into
        // '.', so 51.5074 and -0.1278 give "latlng=51.5074,-0.1278", and 0.0001 stays "0.0001".
        StringBuilder urlBuilder = new StringBuilder()
                .append("https://")
                .append("wtapi")
                .append(".")
                .append("weatherapp")
                .append(".")
                .append("example")
                .append("/")
                .append("api.php?param=")
                .append(encodedRequest);

        DebugLog.loge("URL: " + reqString);

        return urlBuilder.toString().trim();
    }

    /**
     * Builds the google geocoding url.
     *
     * @param searchName location name.
     * @return geoCodeUrl.
     */
    public static String buildGeocodeUrl(String searchName) {

        // Build request string
        String reqString = new StringBuilder()
                .append("version=1")
                .append("&")
                .append("type=4")
                .append("&")
                .append("app_id=")
                .append("YOUR_APP_ID")
                .append("&")
                .append("request=https://maps.googleapis.com/maps/api/geocode/json?")
                .append("address=")
                .append(WeatherUtils.encodeQuery(searchName))
                .append("&")
                .append("key=TOH_KEY")
                .toString();

        // Encode the request as the param value
        String encodedRequest = WeatherUtils.encodeRequest(reqString);

        // The name goes through encodeQuery inside the inner request, and then the whole request
        // is encoded as param.
        StringBuilder urlBuilder = new StringBuilder()
                .append("https://")
                .append("wtapi")
                .append(".")
                .append("weatherapp")
                .append(".")
                .append("example")
                .append("/")
                .append("api.php?param=")
                .append(encodedRequest);

        // This logs the inner request with the name as encodeQuery returned it.
        DebugLog.loge("URL: " + reqString);

        return urlBuilder.toString().trim();
    }

    /**
     * Gets the weather url using the given latitude and longitude.
     *
     * @param latitude  latitude value.
     * @param longitude longitude value.
     * @return weather url.
     */
    public static String buildForecastUrl(double latitude, double longitude) {
        // Get lat and lng values
        DecimalFormat latlng = new DecimalFormat("0.00");
        String lat = latlng.format(latitude).replaceAll("\\,", "."); // Localization fix
        String lon = latlng.format(longitude).replaceAll("\\,", "."); // Localization fix

        // Build request string
        String reqString = new StringBuilder()
                .append("version=1")
                .append("&")
                .append("type=2")
                .append("&")
                .append("app_id=")
                .append("YOUR_APP_ID")
                .append("&")
                .append("request=https://api.forecast.io/forecast/TOH_KEY/")
                .append(lat)
                .append(",")
                .append(lon)
                .toString();

        // Encode the request as the param value
        String encodedRequest = WeatherUtils.encodeRequest(reqString);

        // Coordinates go into the inner path as "lat,lon" to two decimals, for example
        // ".../TOH_KEY/40.70,-74.00".
        StringBuilder urlBuilder = new StringBuilder()
                .append("https://")
                .append("wtapi")
                .append(".")
                .append("weatherapp")
                .append(".")
                .append("example")
                .append("/")
                .append("api.php?param=")
                .append(encodedRequest);

        // This logs the unencoded inner request.
        DebugLog.loge("URL: " + reqString);

        return urlBuilder.toString().trim();
    }

    /**
     * Builds url to get the weather data at specified unix time.
     *
     * @param latitude  latitude.
     * @param longitude longitude.
     * @param timestamp unix timestamp.
     * @return string.
     */
    public static String buildForecastTimeUrl(double latitude, double longitude, long timestamp) {
        // Get lat and lng values
        DecimalFormat latlng = new DecimalFormat("0.00");
        String lat = latlng.format(latitude).replaceAll("\\,", "."); // Localization fix
        String lon = latlng.format(longitude).replaceAll("\\,", "."); // Localization fix

        // Build request string
        String reqString = new StringBuilder()
                .append("version=1")
                .append("&")
                .append("type=5")
                .append("&")
                .append("app_id=")
                .append("YOUR_APP_ID")
                .append("&")
                .append("request=https://api.forecast.io/forecast/TOH_KEY/")
                .append(lat)
                .append(",")
                .append(lon)
                .append(",")
                .append(timestamp)
                .toString();

        // Encode the request as the param value
        String encodedRequest = WeatherUtils.encodeRequest(reqString);

        // The unix timestamp becomes a third comma-separated path part, for example
        // ".../TOH_KEY/40.70,-74.00,1500000000".
        StringBuilder urlBuilder = new StringBuilder()
                .append("https://")
                .append("wtapi")
                .append(".")
                .append("weatherapp")
                .append(".")
                .append("example")
                .append("/")
                .append("api.php?param=")
                .append(encodedRequest);
        // This logs the inner request, timestamp included, before encoding.
        DebugLog.loge("URL: " + reqString);

        return urlBuilder.toString().trim();
    }
}
