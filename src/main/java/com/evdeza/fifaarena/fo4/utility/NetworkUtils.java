/*
 * Reports whether the device is online: true only when an active network exists and is both
 * available and connected, and false when there is none.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return ((cm.getActiveNetworkInfo() != null) &&
                (cm.getActiveNetworkInfo().isAvailable()) &&
                (cm.getActiveNetworkInfo().isConnected()));
    }

}
