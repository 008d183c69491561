// Stand-in for the maker's in-house utility library com.utility: debug logging.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
