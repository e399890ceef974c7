/*
 * Sends each named event to Facebook app events, Firebase Analytics and OneSignal tags through one
 * process-wide singleton. getInstance initialises the Facebook SDK on its first call, then fills
 * any empty logger field from the Context it is given. logEvent and logPurchase use those fields,
 * so getInstance must have run before either is called. initFacebook is a separate step that only
 * activates the app for Facebook.
 */
package com.evdeza.fifaarena.fo4.analytics;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdeza.fifaarena.fo4.R;
import com.onesignal.OneSignal;

import java.math.BigDecimal;
import java.util.Currency;

public class EventLogger {

    private static final String TAG = EventLogger.class.getSimpleName();

    /**
     * Holds the first caller's Context for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static EventLogger instance;
    private Context context;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    private EventLogger(Context ctx) {
        context = ctx;
    }

    public static EventLogger getInstance(Context ctx) {
        if (instance == null) {
            FacebookSdk.sdkInitialize(ctx.getApplicationContext());
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            instance = new EventLogger(ctx);
        }
        // Runs on every call, not just the first, so a logger field that is still null is filled
        // from the Context passed now.
        instance.ensureLoggers(ctx);
        return instance;
    }

    public void initFacebook(Context ctx) {
        AppEventsLogger.activateApp(ctx, ctx.getString(R.string
                .facebook_app_id));
    }

    private void ensureLoggers(Context ctx) {
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(ctx);
        }
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        }
    }

    /**
     * Sends "1" as the OneSignal tag value.
     */
    public void logEvent(String eventName) {
        logEvent(eventName, "1");
    }

    /**
     * A null name logs nothing. Spaces become underscores for Firebase and for the OneSignal tag
     * key, so "level up" becomes "level_up", while Facebook gets the name unchanged. value is used
     * only as the OneSignal tag value.
     */
    public void logEvent(String eventName, String value) {
        if (eventName != null) {
            facebookLogger.logEvent(eventName);
            String firebaseEventName = eventName.replace(" ", "_");
            firebaseAnalytics.logEvent(firebaseEventName, null);
            OneSignal.sendTag(firebaseEventName, value);
        }
    }

    /**
     * amount must be non-null because BigDecimal.valueOf unboxes it. currency must be a valid ISO
     * 4217 code, or Currency.getInstance throws.
     */
    public void logPurchase(Double amount, String currency) {
        facebookLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
        OneSignal.sendTag("in_app_purchase", String.valueOf(amount));
    }
}
