/*
 * JavaScript interface that returns the fixed version code 47 and name "2.3.0", the same values
 * DeviceBridge reports.
 */
package com.evdeza.fifaarena.fo4.webbridge;

import android.webkit.JavascriptInterface;

public class VersionBridge {
    @JavascriptInterface
    public int getVersionCode() {
        return 47;
    }

    @JavascriptInterface
    public String getVersionName() {
        return "2.3.0";
    }
}
