// Stand-in for the maker's in-house ad library com.sky.lib: exit ad service (plain, shows no ad).
package com.sky.lib;

import android.app.Activity;

public class AppExitHelper {
    private static boolean exiting;

    /** Returns whether an exit ad was shown; this stand-in never shows one. */
    public static boolean showExitAd(Activity activity, int type, String email, String appInfo) {
        return false;
    }

    public static boolean isExiting() {
        return exiting;
    }

    public static void setExiting(boolean value) {
        exiting = value;
    }
}
