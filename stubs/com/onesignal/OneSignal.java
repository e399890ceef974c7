/*
 * Stand-in for the OneSignal push service, which is not rebuilt here. init keeps the received and
 * opened handlers; the tags it is sent are kept and logged. A push arrives when the host calls
 * notificationReceived or notificationOpened, which hand it to the kept handlers.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tags reach no server here: they stay in a static map for this process and are only logged.
 */
public class OneSignal {
    private static final String TAG = "OneSignal";
    private static final Map<String, String> tags = new TreeMap<>();
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean firstFlag;
        private boolean secondFlag;

        Builder(Context context) {
            this.context = context;
        }

        public Builder a(boolean flag) {
            firstFlag = flag;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder b(boolean flag) {
            secondFlag = flag;
            return this;
        }

        /**
         * Registers the device with no server and reads no app id. It only stores the handlers, so
         * a later init replaces both, even with null. The display option and flags only reach the
         * log line.
         */
        public void init() {
            receivedHandler = received;
            openedHandler = opened;
            Log.i(TAG, "init for " + context.getPackageName() + ": received handler " + (received != null)
                    + ", opened handler " + (opened != null) + ", in focus " + displayOption
                    + ", flags " + firstFlag + "/" + secondFlag);
        }
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i(TAG, "tags " + tags);
    }

    public static synchronized void sendTags(JSONObject values) {
        try {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tags.put(key, values.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad tags " + values, e);
        }
        Log.i(TAG, "tags " + tags);
    }

    public static synchronized void deleteTags(Collection<String> keys) {
        tags.keySet().removeAll(keys);
        Log.i(TAG, "tags " + tags);
    }

    public static void notificationReceived(OSNotification notification) {
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
    }

    public static void notificationOpened(OSNotificationOpenResult result) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }
}
