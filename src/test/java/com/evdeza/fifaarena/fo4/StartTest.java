/*
 * Drives MainActivity through start() and checks what launching leaves behind. It checks the asset
 * page loaded into a JavaScript-enabled WebView with the app's own clients, the six named bridges,
 * the first job kept by the stub driver, the sign-in screen started for a result, and the process
 * kill. A second test checks that kill with an explicit signature, and a third checks the rule
 * that a second back press within two seconds finishes the activity.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.webkit.WebView;

import com.evdeza.fifaarena.fo4.gameservices.SyncJobService;
import com.evdeza.fifaarena.fo4.utility.AppWebViewClient;
import com.evdeza.fifaarena.fo4.utility.DialogWebChromeClient;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostSupport {

    @Test
    public void startShowsTheGamePageWithItsBridgesAndServices() {
        MainActivity activity = start();
        WebView webView = webView(activity);

        // The first OneSignal log line must report both the received and the opened handler as
        // set.
        assertTrue(logs("OneSignal").get(0).contains("received handler true, opened handler true"));
        assertTrue("the signature check holds no key, so it kills", ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof AppWebViewClient);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof DialogWebChromeClient);
        for (String name : new String[]{"Device", "Echo", "GameServices", "Log", "NumberPicker", "Version"}) {
            assertNotNull(name, bridge(activity, name));
        }
        // The stub driver keeps every job it is handed in a static list, and get(0) takes the
        // first one it holds.
        Job job = GooglePlayDriver.scheduledJobs().get(0);
        assertEquals(SyncJobService.class, job.getService());
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void foreignSignatureKills() {
        // sign is called before start, so the signature check at start-up runs against this value.
        sign("3082010a0282010100");
        // Checked before start, so a kill seen afterwards can only come from starting.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        start();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start();
        // A first press only shows the toast and leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());

        // 2100 ms of main-looper time is 100 ms past the two-second window, so the next press
        // counts as a fresh first press and only the press after it finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse("the first press has expired", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
