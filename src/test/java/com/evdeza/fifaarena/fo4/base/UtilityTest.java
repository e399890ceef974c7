/*
 * Exercises the app's helpers. It covers AppUtils launching an installed package or offering its
 * store page, the device id and token replacement, random formatted strings, BaseActivity's hex
 * encoding, bitmap capture and saving, the online checks of NetworkUtils and BaseActivity, and
 * BaseActivity's media-player helpers. Tests that need an activity get one from start(), while the
 * others use the application alone.
 */
package com.evdeza.fifaarena.fo4.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.evdeza.fifaarena.fo4.HostSupport;
import com.evdeza.fifaarena.fo4.MainActivity;
import com.evdeza.fifaarena.fo4.R;
import com.evdeza.fifaarena.fo4.utility.AppUtils;
import com.evdeza.fifaarena.fo4.utility.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest extends HostSupport {

    @Test
    public void launchOrPromptInstallStartsAnInstalledAppOrOffersTheStore() {
        MainActivity activity = start();
        // Only this package is installed, so the first call takes the launch path and the
        // "com.example.trainer" call falls to the install prompt.
        install("com.example.cup");
        AppUtils.launchOrPromptInstall(activity, "Cup", "com.example.cup");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.cup", launched.getPackage());
        // The launch intent must carry FLAG_ACTIVITY_CLEAR_TOP, checked by masking the flags.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AppUtils.launchOrPromptInstall(activity, "Trainer", "com.example.trainer");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.extend_request), shadowOf(prompt).getMessage().toString());
        // Pressing the positive button of the prompt is what asks for the store page, and idle()
        // runs before the started activity is read.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=com.example.trainer"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void tokensDeviceIdFormattedStringsAndHex() {
        String deviceId = AppUtils.getDeviceId(app);
        // A second call must return the same id as the first.
        assertEquals("stable once made", deviceId, AppUtils.getDeviceId(app));
        assertEquals(32, deviceId.length());
        // An empty template still yields the store link of the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), AppUtils.replaceTokens(app, ""));
        // Each of {deviceId}, {packageName} and {locale} is replaced, and {locale} becomes the
        // default locale's country code rather than its language.
        assertEquals("https://game.example/" + deviceId + "/" + app.getPackageName() + "/" + Locale.getDefault().getCountry(),
                AppUtils.replaceTokens(app, "https://game.example/{deviceId}/{packageName}/{locale}"));
        // The expected text is entry 0 of rank_delta_title formatted with "3", so the random pick
        // has to yield that entry.
        assertEquals(String.format(app.getResources().getStringArray(R.array.rank_delta_title)[0], "3"),
                AppUtils.randomFormattedString(app, R.array.rank_delta_title, "3"));
        // Each byte is written as two uppercase hex digits of its unsigned value: 0 gives 00, -1
        // gives FF, 127 gives 7F and -128 gives 80.
        assertEquals("00FF7F80", BaseActivity.toHex(new byte[]{0, -1, 127, -128}));
    }

    @Test
    public void screenIsCapturedAndSaved() {
        Bitmap banner = start().getBanner();
        assertTrue(banner.getWidth() > 0);
        File saved = AppUtils.saveBitmap(banner, "banner.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void onlineOnlyWithAConnectedNetwork() {
        assertTrue(NetworkUtils.isOnline(app));
        assertTrue(BaseActivity.isNetworkAvailable(app));
        // Clearing the active network info must turn both checks false together.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isOnline(app));
        assertFalse(BaseActivity.isNetworkAvailable(app));
    }

    @Test
    public void playerHelpersStartAPlayerAndSurviveAMissingOne() throws Exception {
        MainActivity activity = start();
        // The media info registers a duration of 1000 ms and no preparation delay for "theme.mp3",
        // so the shadow player accepts setDataSource and prepare for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("theme.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("theme.mp3");
        player.prepare();
        // A prepared player that has not been started does not count as running.
        assertFalse(activity.isPlayerRunning(player));
        activity.startPlayer(player);
        assertTrue(activity.isPlayerRunning(player));
        // A null player must not make startPlayer throw, and isPlayerRunning answers false for it.
        activity.startPlayer(null);
        assertFalse(activity.isPlayerRunning(null));
    }
}
