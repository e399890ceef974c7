/*
 * Sets up the host every test runs in. Before each test it gives the package a signing
 * certificate, binds the Play billing intent to the store object, and forgets any remembered
 * Google account. The helpers start MainActivity and keep its controller for later newIntent
 * calls, fetch JavaScript interfaces from its WebView, press dialog buttons and read log lines by
 * tag. Much of the app's work is posted to the main looper, so start, startSignedIn and click each
 * call idle(); await() polls when work also runs on other threads.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's part for the tests: an installed app's signature, the store, the start, time passing. */
public abstract class HostSupport {
    /** The start of the app's own signing certificate, as BaseActivity expects it. */
    public static final String APP_CERTIFICATE = "308203853082026DA00302010202043B9BA693300D06092A";
    protected Application app;
    protected StandInBillingService store;
    protected ActivityController<MainActivity> controller;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        sign(APP_CERTIFICATE);
        store = new StandInBillingService(app);
        // bindService for this intent, with its package set, is routed to store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
        // Passing null forgets the account an earlier test signed in with, so start() asks for
        // sign-in again.
        GoogleSignIn.remember(null);
    }

    protected void sign(String certificateHex) {
        // Replaces the signatures the package manager reports for the app's own package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificateHex)};
    }

    /** Installs an app the launcher can start. */
    protected void install(String packageName) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = "Main";
        // Registers a launcher entry for an intent limited to this package, so a lookup for that
        // package finds an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    protected MainActivity start() {
        // The controller is kept so tests can deliver newIntent to this same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Starts signed in as the player: the sign-in screen answers with the account. */
    protected MainActivity startSignedIn(String playerId) {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivityForResult();
        // -1 is Activity.RESULT_OK. 1857 is the request code under which the sign-in screen is
        // answered.
        shadowOf(activity).callOnActivityResult(1857, -1,
                new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID, playerId));
        idle();
        return activity;
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mainWebView);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T bridge(MainActivity activity, String name) {
        // The cast is unchecked, so a wrong type parameter only fails where the caller uses the
        // result.
        return (T) shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    /** Presses a button of the latest styled dialog, which closes it. */
    protected static void click(DialogAction action) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(action).performClick();
        idle();
        // The test fails if the dialog is still showing after the looper drains.
        assertFalse("a button closes the dialog", dialog.isShowing());
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and what it posts to the main thread run until done. */
    protected static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // callbacks posted from background threads can run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks once more after the loop, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("timed out", done.call());
    }

    protected static List<String> logs(String tag) {
        // Keeps only the message text of each entry for the tag, in the order ShadowLog returns
        // them.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
