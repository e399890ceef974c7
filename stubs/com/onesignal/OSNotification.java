/*
 * Stand-in for OneSignal's received push: the payload the handlers read.
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
