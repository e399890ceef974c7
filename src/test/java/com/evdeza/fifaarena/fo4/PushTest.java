/*
 * Feeds OneSignal push events into the app and checks their effects: tags built from the payload,
 * achievements unlocked, and which activity or URL gets opened. Tags are read from the newest
 * OneSignal log line. Unlocked achievements are read from the Games client of the signed-in
 * account. The last test delivers intents to a running MainActivity through the controller
 * HostSupport keeps.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.evdeza.fifaarena.fo4.analytics.EventLogger;
import com.evdeza.fifaarena.fo4.utility.AppUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends HostSupport {

    private static String lastTags() {
        // Throws if nothing has been logged under the tag yet.
        List<String> tags = logs("OneSignal");
        return tags.get(tags.size() - 1);
    }

    @Test
    public void receivedPushTagsInstalledPackagesAndUnlocksTheAchievement() throws Exception {
        // A signed-in account lets the unlock reach the achievements client; install() makes only
        // the first package resolvable.
        startSignedIn("fan");
        install("com.example.cup");

        OSNotification push = new OSNotification();
        // Each package_ key names a package to probe. Its tag is expected to use underscores in
        // place of dots and to be TRUE only for the installed package.
        push.payload.additionalData = new JSONObject().put("package_com.example.cup", "1")
                .put("package_com.example.none", "1").put("unlock", "first_goal");
        OneSignal.notificationReceived(push);

        assertTrue(lastTags().contains("com_example_cup=TRUE"));
        assertTrue(lastTags().contains("com_example_none=FALSE"));
        Intent achievements = Games.getAchievementsClient(app, GoogleSignIn.getLastSignedInAccount(app)).getAchievementsIntent()
                .getResult();
        assertTrue(achievements.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).contains("first_goal"));
    }

    @Test
    public void openedPushOpensTheGameOrTheLaunchUrlAndUpdatesTags() throws Exception {
        // An earlier event leaves a tag named old, which tag_remove_old must remove.
        EventLogger.getInstance(app).logEvent("old");
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification.payload.additionalData = new JSONObject()
                .put("app_url", "https://game.example/news?d={deviceId}&p={packageName}")
                .put("unlock", "reader").put("tag_add_team", "Reds").put("tag_remove_old", "1");
        // The {deviceId} and {packageName} placeholders in app_url are expected to be filled in
        // before MainActivity starts with it. The unlock value travels as the achievement extra.
        OneSignal.notificationOpened(opened);

        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("https://game.example/news?d=" + AppUtils.getDeviceId(app) + "&p=" + app.getPackageName(),
                game.getStringExtra("app_url"));
        assertEquals("reader", game.getStringExtra("show_achieviement"));
        assertTrue(lastTags().contains("team=Reds"));
        assertFalse(lastTags().contains("old="));

        // Without additional data, the launch URL is expected to open with ACTION_VIEW after the
        // same package-name substitution.
        OSNotificationOpenResult promo = new OSNotificationOpenResult();
        promo.notification.payload.launchURL = "https://game.example/promo/{packageName}";
        OneSignal.notificationOpened(promo);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://game.example/promo/" + app.getPackageName()), view.getData());
    }

    @Test
    public void newIntentShowsAchievementsOrOpensTheUrlInACustomTab() {
        MainActivity activity = startSignedIn("reader");
        // Delivered to the running activity, this extra opens the achievements screen once the
        // looper idles.
        controller.newIntent(new Intent().putExtra("show_achieviement", "reader"));
        idle();
        assertEquals(AchievementsClient.ACTION_SHOW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // An app_url extra is expected to open a custom tab at once, under request code 1988, with
        // the URL as data and the session extra set.
        controller.newIntent(new Intent().putExtra("app_url", "https://game.example/news"));
        IntentForResult tab = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1988, tab.requestCode);
        assertEquals(Uri.parse("https://game.example/news"), tab.intent.getData());
        assertTrue(tab.intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }
}
