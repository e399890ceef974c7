/*
 * JavaScript interface whose get returns the page's string unchanged, including null.
 */
package com.evdeza.fifaarena.fo4.webbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class EchoBridge {
    Context context;

    public EchoBridge(Context ctx) {
        context = ctx;
    }

    @JavascriptInterface
    public String get(String text) {
        return text;
    }
}
