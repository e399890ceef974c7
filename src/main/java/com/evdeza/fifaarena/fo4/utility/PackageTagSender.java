/*
 * Turns tag keys of the form package_<name> into OneSignal tags that record whether each named
 * package is installed on the device. For example, package_com.example.app is checked as
 * com.example.app and sent as com_example_app = TRUE or FALSE. Keys without the prefix are
 * ignored, null or empty input sends nothing, and errors are logged rather than thrown.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.onesignal.OneSignal;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class PackageTagSender {

    /**
     * A package counts as installed only if it has a launch intent, so an installed package with
     * no launchable activity reports false.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
        if (appStartIntent == null)
            return false;
        else
            return true;
    }

    void sendPackageTags(Context context, JSONObject packageTags) {
        if (packageTags == null || packageTags.length() == 0)
            return;

        try {
            Iterator<String> keys = packageTags.keys();

            // Process tags that list packages that are dynamically installed.
            JSONObject packagesDynamic = new JSONObject();

            while (keys.hasNext()) {
                String key = keys.next();

                if (key.startsWith("package_")) {
                    String packageName = key.substring("package_".length());
                    boolean installed = isPackageInstalled(context, packageName);
                    packageName = packageName.replaceAll("\\.", "_");

                    Log.d("ONESIIGNAL", "Package To Tags:" + packageName );
                    packagesDynamic.put(packageName, installed ? "TRUE" : "FALSE");
                }
            }

            if (packagesDynamic.length() > 0)
                OneSignal.sendTags(packagesDynamic);
        } catch (Exception t) {
            Log.e("ONESIIGNAL", "processPackage error", t);
        }
    }



}
