/*
 * Stand-in for the Facebook SDK's start-up (an ad and analytics service, not rebuilt here): each call
 * is logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context applicationContext) {
        Log.i(TAG, "initialized for " + applicationContext.getPackageName());
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "logging " + behavior);
    }
}
