/*
 * JavaScript interface that gives a WebView page device features: vibration, a local notification
 * that reopens MainActivity, the default locale's language, and a fixed version code and name.
 * Methods marked @JavascriptInterface run on a WebView background thread, not the UI thread.
 */
package com.evdeza.fifaarena.fo4.webbridge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;

import com.evdeza.fifaarena.fo4.MainActivity;
import com.evdeza.fifaarena.fo4.R;
import com.evdeza.fifaarena.fo4.base.BaseActivity;

import java.util.Locale;

public class DeviceBridge {
    /**
     * Used both for the channel created on Android O and later and for the builder, so
     * notifications are posted to that channel.
     */
    private static String CHANNEL_ID = "story_notification_channel";
    private BaseActivity activity;

    public DeviceBridge(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * On API 26 and later, a one-shot VibrationEffect at default amplitude is used; older versions
     * use the duration overload. If there is no vibrator service, nothing happens.
     */
    @JavascriptInterface
    public void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        }
    }

    @JavascriptInterface
    public void vibrate() {
        // Uses a default duration of 500 ms.
        vibrate(500);
    }

    @JavascriptInterface
    public void sendNotification(String title, String description) {
        // Posts only while the activity's activeRequests is below 1; otherwise the call does
        // nothing.
        if (activity.activeRequests < 1) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not make a duplicate, so running
                // this on every call is harmless.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, activity.getString(R.string.main_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                    .setColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setLargeIcon(buildLargeIcon(activity))
                    .setContentTitle(title)
                    .setContentText(description)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                    .setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(buildPendingIntent(activity))
                    .setAutoCancel(true);
            // Before O the sound is set on the notification itself; from O on, the channel's
            // importance decides it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }
            if (notificationManager != null) {
                // Because the id 1138 is fixed, each new notification replaces the previous one if
                // it is still showing.
                notificationManager.notify(1138, builder.build());
            }
        }
    }

    private static PendingIntent buildPendingIntent(Context context) {
        // Tapping opens MainActivity. The fixed request code 3417 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent for every notification.
        return PendingIntent
                .getActivity(context, 3417, new Intent(
                        context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Bitmap buildLargeIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    @JavascriptInterface
    public String getDisplayLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    @JavascriptInterface
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public int getVersionCode() {
        // Hard-coded rather than read from the package, and equal to the values VersionBridge
        // returns.
        return 47;
    }

    @JavascriptInterface
    public String getVersionName() {
        return "2.3.0";
    }
}
