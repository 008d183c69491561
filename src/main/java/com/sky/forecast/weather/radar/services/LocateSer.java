/*
 * Runs one location lookup per start. It uses the last known GPS or network location, or else asks
 * for a single fix with a timeout, then reverse geocodes the location and saves the first result
 * as the current address. The busy flag blocks overlapping starts. Every path after busy is set
 * ends in finish: permission missing, no provider, timeout, security error, geocode reply or
 * geocode error. listener and timeout cancel each other, so only one of them ends a pending fix.
 */
package com.sky.forecast.weather.radar.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.location.Geometry;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.internet.BaseApplication;
import com.sky.forecast.weather.radar.internet.WeatherApiUrls;

/**
 * Finds the device location (last known, else one GPS/network fix), names it by reverse geocoding,
 * saves it as KEY_OBJECT_ADDRESS and always broadcasts "com.droidteam.weather.location.service".
 */
public class LocateSer extends Service {
    private static final String ACTION_LOCATION_DONE = "com.droidteam.weather.location.service";
    /**
     * The wait for a single fix, 20 seconds, before giving up without saving a location.
     */
    private static final long FIX_TIMEOUT_MS = 20000;

    private LocationManager locationManager;
    /**
     * Tied to the main looper, the same looper the fix is delivered on, so the timeout and the
     * location callback never run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of a lookup until finish; a start while it is true is dropped and sends
     * no broadcast.
     */
    private boolean busy;

    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancels the timeout first, so it cannot call finish a second time once the geocode
            // path has started.
            handler.removeCallbacks(timeout);
            locationManager.removeUpdates(this);
            reverseGeocode(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        public void run() {
            // Stops waiting for the fix and finishes without saving; the previously saved address
            // is left unchanged.
            locationManager.removeUpdates(listener);
            finish();
        }
    };

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one lookup runs at a time.
        if (busy) {
            return START_NOT_STICKY;
        }
        busy = true;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The lookup stops only when both permissions are missing; either one lets it go ahead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return START_NOT_STICKY;
        }
        try {
            // GPS's last location is checked before the network's, and any non-null last location
            // is used whatever its age.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                reverseGeocode(last);
                return START_NOT_STICKY;
            }
            // Prefers GPS when it is on, else network; if network is off too, the next check stops
            // the lookup.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) {
                finish();
                return START_NOT_STICKY;
            }
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            // Posted after the request so the timeout can cancel it; the listener removes this
            // post when a fix arrives first.
            handler.postDelayed(timeout, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            finish();
        }
        return START_NOT_STICKY;
    }

    private void reverseGeocode(final Location fix) {
        String url = WeatherApiUrls.buildReverseGeocodeUrl(fix.getLatitude(), fix.getLongitude());
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JsonArray results = new Gson().fromJson(response, JsonObject.class).getAsJsonArray("results");
                    // Only the first result is used; an empty or missing array saves nothing but
                    // still finishes.
                    if (results != null && results.size() > 0) {
                        Address address = new Gson().fromJson(results.get(0), Address.class);
                        address.isCurrentAddress = true;
                        // The geometry is replaced with the device's coordinates, so the saved
                        // address points where the device is rather than at the geocoded place.
                        address.setGeometry(new Geometry(new com.sky.forecast.weather.radar.datamodel.location.Location(
                                fix.getLatitude(), fix.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", LocateSer.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                finish();
            }
        });
        BaseApplication.getRequestQueue().add(request);
    }

    private void finish() {
        // The broadcast is sent before stopSelf, so receivers learn the lookup ended even when
        // nothing was saved.
        sendBroadcast(new Intent(ACTION_LOCATION_DONE));
        busy = false;
        stopSelf();
    }
}
