/*
 * Stand-in for OneSignal's push payload: the data, launch URL and buttons the handlers read.
 */
package com.onesignal;

import org.json.JSONObject;

import java.util.List;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String launchURL;
    public List<ActionButton> actionButtons;

    public static class ActionButton {
    }
}
