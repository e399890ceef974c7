/*
 * Application entry point that, at process start, activates Facebook app events through the
 * EventLogger singleton. It also sets up OneSignal with this app's notification-received and
 * notification-opened handlers, and shows pushes that arrive in the foreground as system
 * notifications.
 */
package com.evdeza.fifaarena.fo4.base;

import android.app.Application;

import com.evdeza.fifaarena.fo4.analytics.EventLogger;
import com.evdeza.fifaarena.fo4.utility.NotificationOpenedHandler;
import com.evdeza.fifaarena.fo4.utility.NotificationReceivedHandler;
import com.onesignal.OneSignal;

public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EventLogger.getInstance(getApplicationContext()).initFacebook(getApplicationContext());
        OneSignal.startInit(this)
                .a(false)
                .setNotificationReceivedHandler(new NotificationReceivedHandler(this))
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .b(true)
                .init();
    }
}
