/*
 * JavaScript interface that lets the page record a named analytics event through EventLogger; the
 * event is sent with tag value "1", and a null name is dropped.
 */
package com.evdeza.fifaarena.fo4.webbridge;

import android.webkit.JavascriptInterface;

import com.evdeza.fifaarena.fo4.analytics.EventLogger;
import com.evdeza.fifaarena.fo4.base.BaseActivity;

public class LogBridge {
    private BaseActivity activity;
    private EventLogger eventLogger;

    public LogBridge(BaseActivity activity, EventLogger eventLogger) {
        this.activity = activity;
        this.eventLogger = eventLogger;
    }

    @JavascriptInterface
    public void log(String eventName) {
        eventLogger.logEvent(eventName);
    }
}
