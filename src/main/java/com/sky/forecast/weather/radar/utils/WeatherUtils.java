package com.sky.forecast.weather.radar.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.services.NotiSer;
import com.utility.UtilsLib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Weather helpers shared by the screens: request encoding, parsing, units, icons and system checks.
 */
public class WeatherUtils {

    /** The api.php param: the request in UTF-8, Base64 URL-safe without wrapping. */
    public static String encodeRequest(String request) {
        return Base64.encodeToString(request.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** URL-encodes a query value (UTF-8). */
    public static String encodeQuery(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The service's forecast JSON as a WeatherEntity, null when it does not parse. */
    public static WeatherEntity parseWeather(String json) {
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static ProgressDialog loadingDialog;
    private static final String[] ICONS = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog",
            "cloudy", "partly-cloudy-day", "partly-cloudy-night"};
    private static final int[] ICON_RES = {R.drawable.ic_clear_day, R.drawable.ic_clear_night, R.drawable.ic_rain,
            R.drawable.ic_snow, R.drawable.ic_sleet, R.drawable.ic_wind, R.drawable.ic_fog, R.drawable.ic_cloudy,
            R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night};
    private static final int[] BACKGROUND_RES = {R.drawable.bg_clear_day, R.drawable.bg_clear_night,
            R.drawable.bg_rain, R.drawable.bg_snow, R.drawable.bg_sleet, R.drawable.bg_wind, R.drawable.bg_fog,
            R.drawable.bg_cloudy, R.drawable.bg_partly_cloudy_day, R.drawable.bg_partly_cloudy_night};

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    /** A loading dialog over the given activity; replaces one already shown. */
    public static void showLoading(Context context, String message) {
        dismissLoading();
        loadingDialog = ProgressDialog.show(context, null, message);
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** The background of a forecast icon name; bg1 for an unknown one. */
    public static int getBackgroundResource(String icon) {
        int i = Arrays.asList(ICONS).indexOf(icon);
        return i < 0 ? R.drawable.bg1 : BACKGROUND_RES[i];
    }

    /** The picture of a forecast icon name; none (0) for an unknown one. */
    public static int getIconResource(String icon) {
        int i = Arrays.asList(ICONS).indexOf(icon);
        return i < 0 ? 0 : ICON_RES[i];
    }

    /** New home weather: the ongoing notification, when on, is posted again. */
    public static void notifyWeatherUpdated(Context context) {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
            context.startService(new Intent(context, NotiSer.class));
        }
    }

    /** The service's summaries come in the one language the app has, so they are shown as they are. */
    public static CharSequence translateSummary(String summary, Context context) {
        return summary;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMps(double mph) {
        return mph * 0.44704;
    }

    public static boolean isShowSummary(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_SHOW_SUMMARY", context, true);
    }

    /** The compass point (of 8) the wind comes from, e.g. 200 degrees gives "S". */
    public static CharSequence getWindDirection(double bearing, Context context) {
        return context.getResources().getStringArray(R.array.wind_directions)[compassPoint(bearing)];
    }

    /** The compass point's name, e.g. "South". */
    public static CharSequence getWindDirectionName(double bearing, Context context) {
        return context.getResources().getStringArray(R.array.wind_direction_names)[compassPoint(bearing)];
    }

    private static int compassPoint(double bearing) {
        return (int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8;
    }

    /** The fade-in of the radar map. */
    public static Animation getRadarAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    /** Shows or hides the soft keyboard of the activity's window. */
    public static void setKeyboardVisible(android.app.Activity activity, boolean visible) {
        android.view.View decor = activity.getWindow().getDecorView();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(decor, 0);
        } else {
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }

    /** Whether the app may draw over other apps (always before Android 6). */
    public static boolean canDrawOverlays(Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(context);
    }

    /** Opens the overlay permission screen for this app; the result comes back as 1102. */
    public static void openOverlaySettings(android.app.Activity activity) {
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    /** Replaces the view's picture with the plain colour. */
    public static void applyColorBackground(android.app.Activity activity, int colorRes, android.widget.ImageView view) {
        view.setImageDrawable(null);
        view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, colorRes));
    }

    /** Whether GPS or network location is switched on. */
    public static boolean isLocationAvailable(Context context) {
        android.location.LocationManager lm = (android.location.LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    /** Asks the app's widgets, if any, to update. */
    public static void refreshWidgets(Context context) {
        context.sendBroadcast(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(context.getPackageName()));
    }

    /** Overlay permission granted for the daily weather news: turns it on. */
    public static void onOverlayGranted(android.app.Activity activity) {
        com.sky.forecast.weather.radar.dailynoti.DailyNotiHelper.setNotiEnabled(activity, true);
    }
}
