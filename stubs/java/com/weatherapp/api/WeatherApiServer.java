/*
 * Stand-in for the weather API service behind https://wtapi.weatherapp.example/api.php?param=...
 * (not served to us). It decodes param (Base64 URL-safe of "version=1&type=T&app_id=..&request=.."),
 * and answers from the inner request without fetching it: type 1 IP lookup (data file
 * ip_locations.txt, by the caller's address), type 4 geocoding (gazetteer places.txt, by name or
 * nearest to latlng), types 2 and 5 forecast (a plain deterministic model of the coordinates and
 * the time; °F, mph). Errors: HTTP 400/404 with {"error":{"code":..,"message":..}}.
 * Data files are read from the directory in system property weather.api.data (default stubs/data).
 * Run: java -cp target/classes com.weatherapp.api.WeatherApiServer PORT (from the project root).
 */
package com.weatherapp.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherApiServer {
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        WeatherApiServer s = new WeatherApiServer();
        s.start(Integer.parseInt(args[0]));
        System.out.println("Weather API stand-in at " + s.origin());
    }

    /** Starts on the loopback address; port 0 picks a free one. */
    public void start(int port) throws IOException {
        // Binds to the loopback address only, so only processes on the same machine can call it,
        // unlike the weather service it answers for, which is reached over the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. http://127.0.0.1:8080 */
    public String origin() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            if (!ex.getRequestURI().getPath().equals("/api.php")) {
                throw new ApiError(404, "Not found: " + ex.getRequestURI().getPath());
            }
            body = answer(ex.getRequestURI().getRawQuery(), ex.getRemoteAddress().getAddress());
        } catch (ApiError e) {
            status = e.code;
            body = "{\"error\":{\"code\":" + e.code + ",\"message\":" + str(e.getMessage()) + "}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String query, InetAddress caller) throws ApiError {
        String param = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("param=")) {
                param = decode(pair.substring(6));
            }
        }
        if (param == null) {
            throw new ApiError(400, "Missing param");
        }
        String inner;
        try {
            inner = new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Bad param: not Base64");
        }
        int r = inner.indexOf("request=");
        if (r < 0) {
            throw new ApiError(400, "Bad param: no request");
        }
        String request = inner.substring(r + 8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : inner.substring(0, r).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!"1".equals(fields.get("version")) || fields.get("app_id") == null || fields.get("app_id").isEmpty()) {
            throw new ApiError(400, "Bad param: version or app_id");
        }
        String type = String.valueOf(fields.get("type"));
        switch (type) {
            case "1":
                return ipLookup(caller);
            case "4":
                return geocode(request);
            case "2":
            case "5":
                String[] parts = request.substring(request.lastIndexOf('/') + 1).split(",");
                try {
                    if (parts.length != (type.equals("2") ? 2 : 3)) {
                        throw new NumberFormatException();
                    }
                    double lat = Double.parseDouble(parts[0]);
                    double lng = Double.parseDouble(parts[1]);
                    long time = parts.length == 3 ? Long.parseLong(parts[2]) : 0;
                    // Forecasts come from the deterministic model below, not from fetched weather,
                    // so the same coordinates and hour always give the same numbers, unlike a real
                    // forecast service.
                    return forecast(lat, lng, time, System.currentTimeMillis() / 1000);
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "Bad forecast request: " + request);
                }
            default:
                throw new ApiError(400, "Bad param: unknown type " + type);
        }
    }

    // ---- data files ----

    private static List<String[]> table(String name) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("weather.api.data", "stubs/data"), name))) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|"));
                }
            }
        } catch (IOException e) {
            System.err.println("Weather API stand-in: cannot read " + name + ": " + e);
        }
        return rows;
    }

    private String ipLookup(InetAddress caller) throws ApiError {
        // The location comes from the local table ip_locations.txt, and every loopback caller
        // shares the row keyed loopback; a real IP lookup does not depend on that file.
        String key = caller.isLoopbackAddress() ? "loopback" : caller.getHostAddress();
        for (String[] row : table("ip_locations.txt")) {
            if (row[0].equals(key)) {
                return "{\"ip_address\":" + str(caller.getHostAddress()) + ",\"country_code\":" + str(row[1])
                        + ",\"country\":" + str(row[2]) + ",\"city\":" + str(row[3])
                        + ",\"latitude\":" + row[4] + ",\"longitude\":" + row[5] + "}";
            }
        }
        throw new ApiError(404, "No location for address " + caller.getHostAddress());
    }

    private String geocode(String request) throws ApiError {
        String address = null;
        String latlng = null;
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            if (pair.startsWith("address=")) {
                address = decode(pair.substring(8)).trim().toLowerCase(Locale.ROOT);
            } else if (pair.startsWith("latlng=")) {
                latlng = pair.substring(7);
            }
        }
        List<String[]> found = new ArrayList<>();
        if (address != null) {
            for (String[] row : table("places.txt")) {
                // Places match by a case-insensitive substring of their name in places.txt, so
                // "york" finds every name containing it and an empty address finds nothing, unlike
                // a real geocoder, which parses the address.
                if (!address.isEmpty() && row[0].toLowerCase(Locale.ROOT).contains(address)) {
                    found.add(row);
                }
            }
        } else if (latlng != null) {
            String[] p = latlng.split(",");
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(p[0]);
                lng = Double.parseDouble(p[1]);
            } catch (RuntimeException e) {
                throw new ApiError(400, "Bad latlng: " + latlng);
            }
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] row : table("places.txt")) {
                double dLat = Double.parseDouble(row[1]) - lat;
                // Only the one nearest place in the file is returned, by flat distance with the
                // longitude gap scaled by the cosine of latitude, however far away it lies, where
                // a real reverse geocoder describes the point itself.
                double dLng = (Double.parseDouble(row[2]) - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = row;
                }
            }
            if (nearest != null) {
                found.add(nearest);
            }
        } else {
            throw new ApiError(400, "Bad geocoding request: " + request);
        }
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            String[] row = found.get(i);
            sb.append(i > 0 ? "," : "").append("{\"formatted_address\":").append(str(row[0]))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(row[1]).append(",\"lng\":")
                    .append(row[2]).append("}}}");
        }
        return sb.append("],\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}").toString();
    }

    // ---- forecast model ----

    /** A repeatable value in [0,1) for a place, a day and a channel. */
    private static double noise(double lat, double lng, long day, int channel) {
        double x = Math.sin(lat * 12.9898 + lng * 78.233 + day * 0.3771 + channel * 19.19) * 43758.5453;
        return x - Math.floor(x);
    }

    private static class Model {
        final double lat;
        final double lng;
        final int offset;

        Model(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
            // The offset is longitude over 15, rounded to whole hours, e.g. lng -74 gives -4.93,
            // rounded to -5, with no daylight saving or half-hour zones, unlike the real time zone
            // of the place.
            this.offset = (int) Math.round(lng / 15.0);
        }

        long day(long t) {
            return Math.floorDiv(t + offset * 3600L, 86400L);
        }

        long dayStart(long day) {
            return day * 86400L - offset * 3600L;
        }

        double localHour(long t) {
            return Math.floorMod(t + offset * 3600L, 86400L) / 3600.0;
        }

        double temperature(long t) {
            long d = day(t);
            double doy = Math.floorMod(d, 365L);
            double season = Math.cos(2 * Math.PI * (doy - 200) / 365.25) * (lat < 0 ? -1 : 1);
            double frac = localHour(t) / 24;
            double wobble = (noise(lat, lng, d, 0) * (1 - frac) + noise(lat, lng, d + 1, 0) * frac - 0.5) * 10;
            return 80 - 0.55 * Math.abs(lat) + 0.25 * Math.abs(lat) * season + wobble
                    + 7 * Math.cos(2 * Math.PI * (localHour(t) - 15) / 24);
        }

        double cloud(long t) {
            return noise(lat, lng, day(t), 1);
        }

        double precip(long t) {
            double p = Math.max(0, cloud(t) - 0.45) * 1.8 * (0.75 + 0.25 * Math.sin(2 * Math.PI * localHour(t) / 24));
            return Math.min(1, p);
        }

        double humidity(long t) {
            return 0.4 + 0.5 * cloud(t) - 0.1 * Math.cos(2 * Math.PI * (localHour(t) - 15) / 24);
        }

        double wind(long t) {
            return (3 + 17 * noise(lat, lng, day(t), 2)) * (1 + 0.25 * Math.cos(2 * Math.PI * (localHour(t) - 14) / 24));
        }

        double bearing(long t) {
            return Math.floor(360 * noise(lat, lng, day(t), 3));
        }

        /** Sunrise and sunset (unix s) of local day d. */
        long[] sun(long d) {
            double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (Math.floorMod(d, 365L) - 80) / 365.25);
            double cosH = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl)));
            double halfDay = Math.toDegrees(Math.acos(cosH)) / 15 * 3600;
            // Sunrise and sunset come from a plain declination formula around a noon of 12 -
            // lng/15 hours UTC, with no refraction or equation of time, so they differ from real
            // sunrise and sunset times.
            long noon = d * 86400L + Math.round((12 - lng / 15) * 3600);
            return new long[]{noon - Math.round(halfDay), noon + Math.round(halfDay)};
        }

        String icon(long t) {
            double temp = temperature(t);
            long[] sun = sun(day(t));
            boolean isDay = t >= sun[0] && t < sun[1];
            if (precip(t) > 0.5) {
                return temp <= 32 ? "snow" : temp <= 36 ? "sleet" : "rain";
            } else if (wind(t) > 22) {
                return "wind";
            } else if (humidity(t) > 0.92) {
                return "fog";
            } else if (cloud(t) > 0.75) {
                return "cloudy";
            } else if (cloud(t) > 0.35) {
                return isDay ? "partly-cloudy-day" : "partly-cloudy-night";
            }
            return isDay ? "clear-day" : "clear-night";
        }
    }

    private static String summary(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "snow": return "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /**
     * time 0: now, 49 hours from this hour and 8 days from today. Otherwise the local day of
     * time: its 24 hours and that one day.
     */
    static String forecast(double lat, double lng, long time, long now) {
        Model m = new Model(lat, lng);
        long t = time == 0 ? now : time;
        long firstHour = time == 0 ? now - Math.floorMod(now, 3600L) : m.dayStart(m.day(t));
        int hours = time == 0 ? 49 : 24;
        int days = time == 0 ? 8 : 1;
        String icon = m.icon(t);
        StringBuilder sb = new StringBuilder("{\"latitude\":").append(lat).append(",\"longitude\":").append(lng)
                .append(",\"timezone\":\"").append(String.format(Locale.ROOT, "GMT%+d", m.offset))
                .append("\",\"offset\":").append(m.offset)
                .append(",\"currently\":{\"time\":").append(t).append(",\"summary\":").append(str(summary(icon)))
                .append(",\"icon\":\"").append(icon).append("\",\"temperature\":").append(num(m.temperature(t)))
                .append(",\"humidity\":").append(num(m.humidity(t))).append(",\"windSpeed\":").append(num(m.wind(t)))
                .append(",\"windBearing\":").append(num(m.bearing(t))).append(",\"precipProbability\":")
                .append(num(m.precip(t))).append(",\"cloudCover\":").append(num(m.cloud(t))).append("}");
        sb.append(",\"hourly\":{\"summary\":").append(str(summary(icon))).append(",\"icon\":\"").append(icon)
                .append("\",\"data\":[");
        for (int i = 0; i < hours; i++) {
            long h = firstHour + i * 3600L;
            sb.append(i > 0 ? "," : "").append("{\"time\":").append(h).append(",\"summary\":")
                    .append(str(summary(m.icon(h)))).append(",\"icon\":\"").append(m.icon(h))
                    .append("\",\"temperature\":").append(num(m.temperature(h))).append(",\"humidity\":")
                    .append(num(m.humidity(h))).append(",\"windSpeed\":").append(num(m.wind(h)))
                    .append(",\"precipProbability\":").append(num(m.precip(h))).append("}");
        }
        long firstDay = m.day(t);
        String weekIcon = m.icon(m.dayStart(firstDay) + 13 * 3600L);
        sb.append("]},\"daily\":{\"summary\":").append(str(summary(weekIcon))).append(",\"icon\":\"")
                .append(weekIcon).append("\",\"data\":[");
        for (int i = 0; i < days; i++) {
            long start = m.dayStart(firstDay + i);
            long midday = start + 13 * 3600L;
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (long h = start; h < start + 86400L; h += 1800L) {
                min = Math.min(min, m.temperature(h));
                max = Math.max(max, m.temperature(h));
            }
            long[] sun = m.sun(firstDay + i);
            String dayIcon = m.icon(midday).replace("-night", "-day");
            sb.append(i > 0 ? "," : "").append("{\"time\":").append(start).append(",\"summary\":")
                    .append(str(summary(dayIcon))).append(",\"icon\":\"").append(dayIcon)
                    .append("\",\"sunriseTime\":").append(sun[0]).append(",\"sunsetTime\":").append(sun[1])
                    .append(",\"temperatureMin\":").append(num(min)).append(",\"temperatureMax\":").append(num(max))
                    .append(",\"humidity\":").append(num(m.humidity(midday))).append(",\"windSpeed\":")
                    .append(num(m.wind(midday))).append(",\"cloudCover\":").append(num(m.cloud(midday)))
                    .append(",\"precipProbability\":").append(num(m.precip(midday))).append("}");
        }
        return sb.append("]}}").toString();
    }

    // ---- helpers ----

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
