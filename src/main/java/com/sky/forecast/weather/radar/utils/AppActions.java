/*
 * Opens the app's store page or a share chooser, using the package name as the store id.
 */
package com.sky.forecast.weather.radar.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sky.forecast.weather.radar.froweather.R;

/** Store, rate and share intents. */
public class AppActions {

    /** The app's store page; the web page when no store app is installed. */
    public static void openStore(Context context) {
        String id = context.getPackageName();
        try {
            // The market scheme needs a store app; without one startActivity throws
            // ActivityNotFoundException and the web page opens instead. NEW_TASK lets a
            // non-activity context start it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Rating opens the same store page.
     */
    public static void rateApp(Context context) {
        openStore(context);
    }

    /** A share chooser with the app's name and store link. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name followed by the web store link for this package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_share_app)));
    }
}
