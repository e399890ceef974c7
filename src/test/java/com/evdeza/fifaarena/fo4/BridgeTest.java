/*
 * Drives the JavaScript interfaces that MainActivity exposes on its WebView, each fetched by name
 * through HostSupport.bridge after start() has set the activity up. Each test calls a bridge
 * method as the page would. It then checks the effect in Robolectric's shadows: vibrator time,
 * posted notifications, log lines under analytics tags, or the javascript: URL last loaded back
 * into the WebView. The number-picker test relies on idle() and click() from HostSupport to show
 * and answer the dialog on the main looper before the callback URL is read.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdeza.fifaarena.fo4.analytics.EventLogger;
import com.evdeza.fifaarena.fo4.webbridge.DeviceBridge;
import com.evdeza.fifaarena.fo4.webbridge.EchoBridge;
import com.evdeza.fifaarena.fo4.webbridge.LogBridge;
import com.evdeza.fifaarena.fo4.webbridge.NumberPickerBridge;
import com.evdeza.fifaarena.fo4.webbridge.VersionBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends HostSupport {

    @Test
    public void deviceBridgeVibratesNotifiesAndDescribesTheDevice() {
        MainActivity activity = start();
        DeviceBridge device = bridge(activity, "Device");
        // The shadow keeps only the duration of the latest vibration, so each assertion below sees
        // just the call right before it.
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        device.vibrate(120);
        assertEquals(120, vibrator.getMilliseconds());
        // With no argument the bridge is expected to fall back to a 500 ms vibration.
        device.vibrate();
        assertEquals(500, vibrator.getMilliseconds());

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        device.sendNotification("Match", "Kick-off in five minutes");
        // The shadow looks notifications up by id, so this only finds what the bridge posted under
        // 0x472.
        Notification posted = notifications.getNotification(0x472);
        assertEquals("Match", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Kick-off in five minutes", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With one request counted as active, the bridge is expected to post nothing, so the count
        // stays at the single notification from before.
        activity.activeRequests = 1;
        device.sendNotification("Busy", "not posted");
        assertEquals(1, notifications.size());

        assertEquals(Locale.getDefault().getLanguage(), device.getLanguage());
        assertEquals(Locale.getDefault().getDisplayLanguage(), device.getDisplayLanguage());
        // The Device and Version bridges are expected to report the same build numbers.
        assertEquals(47, device.getVersionCode());
        assertEquals("2.3.0", device.getVersionName());
    }

    @Test
    public void echoAndVersionBridgesAnswer() {
        MainActivity activity = start();
        // Echo is expected to hand its argument back unchanged.
        assertEquals("hello", ((EchoBridge) bridge(activity, "Echo")).get("hello"));
        VersionBridge version = bridge(activity, "Version");
        assertEquals(47, version.getVersionCode());
        assertEquals("2.3.0", version.getVersionName());
    }

    @Test
    public void loggedEventsAndPurchasesReachAnalyticsAndPush() {
        MainActivity activity = start();
        ((LogBridge) bridge(activity, "Log")).log("Level Up");
        // One logged name fans out to three sinks: AppEventsLogger keeps "Level Up" as given,
        // while Firebase and OneSignal receive it with the space turned into an underscore, and
        // OneSignal stores it as a tag set to 1.
        assertTrue(logs("AppEventsLogger").contains("event Level Up"));
        assertTrue(logs("FirebaseAnalytics").contains("event Level_Up"));
        // Only the newest OneSignal line is checked, because earlier tag lines stay in the log.
        assertTrue(last(logs("OneSignal")).contains("Level_Up=1"));

        EventLogger.getInstance(activity).logPurchase(1.99, "USD");
        assertTrue(logs("AppEventsLogger").contains("purchase 1.99 USD"));
        // For a purchase, OneSignal is expected to get the amount as the value of the
        // in_app_purchase tag.
        assertTrue(last(logs("OneSignal")).contains("in_app_purchase=1.99"));
    }

    @Test
    public void numberPickerCallsThePageBackWithTheScaledValue() throws Exception {
        MainActivity activity = start();
        final NumberPickerBridge numberPicker = bridge(activity, "NumberPicker");

        // The first call runs off the test thread, as calls from the page do. join() only waits
        // for number() to return; the dialog is found later, when pickValue idles the main looper.
        Thread javaBridge = new Thread(() -> numberPicker.number("Your bet", 100, 1000, 100, "onBet"));
        javaBridge.start();
        javaBridge.join();
        // With step 100 the picker is expected to start at position 1. Picking position 3 then
        // sends 3 × 100 = 300 to onBet.
        assertEquals(1, pickValue(3).getMinValue());
        assertEquals("javascript:onBet(300);", shadowOf(webView(activity)).getLastLoadedUrl());

        // With step 0 the values are expected to go through unscaled: the picker spans 2..9, and
        // position 7 goes back as 7. This time the call runs on the test thread.
        numberPicker.number("Players", 2, 9, 0, "onPlayers");
        assertEquals(9, pickValue(7).getMaxValue());
        assertEquals("javascript:onPlayers(7);", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /**
     * Drains the main looper so the dialog is shown, sets the picker inside it, and presses the
     * positive button. It returns the picker so callers can check the range it was given.
     */
    private static NumberPicker pickValue(int value) {
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.getCustomView().findViewById(R.id.numberPicker1);
        picker.setValue(value);
        click(DialogAction.POSITIVE);
        return picker;
    }

    private static String last(List<String> messages) {
        // Throws on an empty list, so it is only called after something has been logged under the
        // tag.
        return messages.get(messages.size() - 1);
    }
}
