/*
 * Builds and posts the app's daily notification, a high-priority big-text message that opens
 * MainActivity when tapped or through its read action. On Android O and later it first registers
 * the channel the builder uses. It then logs an analytics event and posts under a fixed id, so
 * each call replaces a notification still shown from the previous one.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.evdeza.fifaarena.fo4.MainActivity;
import com.evdeza.fifaarena.fo4.R;
import com.evdeza.fifaarena.fo4.analytics.EventLogger;

public class NotificationHelper {

    public static String groupKey = "fam_notification_group";
    public static String channelId = "fam_notification_channel";

    public static void showNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.main_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // Registering a channel id that already exists doesn't create a second channel, so
            // this runs safely on every notification.
            manager.createNotificationChannel(channel);
        }

        // The vibrate pattern waits 1 s, vibrates 1 s, then waits 1 s, and the light blinks green
        // for 3 s on and 3 s off. Sound defaults are set only below O, because from O on the
        // channel decides the sound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.blue_500))
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(decodeLauncherIcon(context))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(createContentIntent(context))
                .setGroupSummary(true)
                .setGroup(groupKey)
                .addAction(createReadAction(context))
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setLights(Color.GREEN, 3000, 3000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);


        EventLogger.getInstance(context).logEvent("Daily Notification Created");
        // Fixed id 1138: a new call replaces the shown notification instead of adding another one.
        manager.notify(1138, builder.build());
    }

    private static NotificationCompat.Action createReadAction(Context context) {
        return new NotificationCompat.Action(R.drawable.ic_stat_onesignal_default, context.getString(R.string.read_now), createContentIntent(context));
    }

    private static PendingIntent createContentIntent(Context context) {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both the tap and the read action use request code 3417 with FLAG_UPDATE_CURRENT, so they
        // share one PendingIntent; SINGLE_TOP reuses a MainActivity already on top instead of
        // stacking a new one.
        return PendingIntent.getActivity(context, 3417, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Bitmap decodeLauncherIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }
}
