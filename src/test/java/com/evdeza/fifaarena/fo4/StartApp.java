package com.evdeza.fifaarena.fo4;

import static org.robolectric.Shadows.shadowOf;

import com.firebase.jobdispatcher.GooglePlayDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the launcher does, with Robolectric as the Android host, and prints what the
 * screen holds. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends HostSupport {

    @Test
    public void main() throws Exception {
        MainActivity activity = start();
        // Waits for billing setup to log its end, so the billing log printed below is complete.
        await(() -> logs("BaseActivity").contains("Query inventory finished."));
        ShadowWebView page = shadowOf(webView(activity));
        System.out.println("Page: " + page.getLastLoadedUrl());
        for (String name : new String[]{"Device", "Echo", "GameServices", "Log", "NumberPicker", "Version"}) {
            System.out.println("Bridge " + name + ": " + page.getJavascriptInterface(name).getClass().getSimpleName());
        }
        System.out.println("Scheduled: " + GooglePlayDriver.scheduledJobs());
        System.out.println("Billing: " + logs("BaseActivity"));
        // peek leaves the intent queued, unlike get.
        System.out.println("Next screen: " + shadowOf(activity).peekNextStartedActivityForResult().intent);
    }
}
