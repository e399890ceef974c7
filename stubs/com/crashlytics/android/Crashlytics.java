/*
 * Stand-in for the Crashlytics crash-report service, which is not rebuilt here: each call is logged.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
