/*
 * Stand-in for OneSignal's opened push: the notification the handler reads.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification = new OSNotification();
}
