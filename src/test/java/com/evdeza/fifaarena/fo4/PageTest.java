/*
 * Checks how MainActivity's WebView handles the page. The WebViewClient serves bundled assets,
 * injects script and style after a load, and reports errors. The DialogWebChromeClient turns
 * alert, confirm, prompt and file-chooser requests into native dialogs or started activities.
 * Results reach the page through JsPromptResult and ValueCallback objects the test builds, whose
 * callbacks append to answers or picked for the assertions. Assets are compared as Base64 strings
 * so binary files can be checked with assertEquals.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdeza.fifaarena.fo4.utility.DialogWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageTest extends HostSupport {
    /**
     * Each test gets a new instance, so the list starts empty and keeps callbacks in the order
     * they fired.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Records each confirmation with the text the result carries; an alert confirms with null.
     */
    private JsPromptResult result() {
        return new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answers.add("confirmed " + ((JsPromptResult) result).getStringResult());
            }
        });
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }

    @Test
    public void webViewClientServesAssetsInjectsFilesAndReportsErrors() throws Exception {
        MainActivity activity = start();
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

        // Only a known image path is served from assets; another name under /img returns null and
        // is left to the network.
        WebResourceResponse local = client.shouldInterceptRequest(webView(activity), "https://game.example/img/bg-home.jpg");
        assertEquals(asset("bg-home.jpg"), Base64.getEncoder().encodeToString(local.getData().readAllBytes()));
        assertNull(client.shouldInterceptRequest(webView(activity), "https://game.example/img/other.jpg"));

        final List<String> loaded = new ArrayList<>();
        // This WebView records loadUrl calls instead of loading them, so the injected javascript:
        // URLs can be checked in order: the script first, then the style.
        client.onPageFinished(new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        }, "https://game.example/");
        // The injected code must embed each asset's Base64 content.
        assertTrue(loaded.get(0).contains("createElement('script')") && loaded.get(0).contains(asset("game.extend.js")));
        assertTrue(loaded.get(1).contains("createElement('style')") && loaded.get(1).contains(asset("style.css")));

        // A connection error is expected to show the no-internet toast.
        client.onReceivedError(webView(activity), WebViewClient.ERROR_CONNECT, "refused", "https://game.example/");
        assertEquals(app.getString(R.string.can_not_connect_internet), ShadowToast.getTextOfLatestToast());

        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Both buttons of the certificate warning are pressed in turn. Each time the handler is
        // expected to cancel, so the answers end as two cancels and no proceed.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            client.onReceivedSslError(webView(activity), handler, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
        assertEquals("Continue passes no bad certificate", List.of("cancel", "cancel"), answers);
    }

    @Test
    public void pageDialogsAnswerThePage() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        DialogWebChromeClient chrome = (DialogWebChromeClient) shadowOf(webView).getWebChromeClient();
        JsPromptResult alert = result(), confirm = result(), prompt = result(), late = result(), back = result();

        // onJsAlert returning true means the client shows its own dialog; pressing OK confirms
        // with no text.
        assertTrue(chrome.onJsAlert(webView, "", "Goal!", alert));
        click(DialogAction.POSITIVE);
        // The negative button and a plain cancel of the dialog both cancel the result instead of
        // confirming it, so neither adds to answers.
        chrome.onJsConfirm(webView, "", "Play again?", confirm);
        click(DialogAction.NEGATIVE);
        chrome.onJsConfirm(webView, "", "Quit?", back);
        ShadowDialog.getLatestDialog().cancel();
        // The prompt's default value fills the input, and the edited text is what the result
        // confirms.
        chrome.onJsPrompt(webView, "", "Your name?", "Ann", prompt);
        MaterialDialog promptDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) promptDialog.getCustomView();
        assertEquals("Ann", input.getText().toString());
        input.setText("Bob");
        click(DialogAction.POSITIVE);
        assertEquals(List.of("confirmed null", "confirmed Bob"), answers);
        assertTrue(shadowOf(confirm).wasCancelled() && shadowOf(back).wasCancelled());

        // Once the activity is finishing, a new confirm must be cancelled at once with no dialog
        // shown, so the latest dialog is still the prompt.
        activity.finish();
        chrome.onJsConfirm(webView, "", "Still there?", late);
        assertTrue(shadowOf(late).wasCancelled());
        assertSame(promptDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fileChooserHandsThePickedFileOrThePhotoToThePage() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        DialogWebChromeClient chrome = (DialogWebChromeClient) shadowOf(webView).getWebChromeClient();
        final List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                picked.add(uris);
            }
        };

        // Null chooser params are accepted. The picked item's data URI comes back to the page as
        // the first element, after the result under request code 1.
        chrome.onShowFileChooser(webView, callback, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals(Uri.parse("content://media/7"), picked.get(0)[0]);

        // Registering a default camera for image capture gives the chooser a photo path. An empty
        // result intent then yields a file URI whose name starts with JPEG_, and the file must
        // exist.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        camera.isDefault = true;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registered before the chooser runs, so calls to the MediaStore authority reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        chrome.onShowFileChooser(webView, callback, null);
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        File photo = new File(picked.get(1)[0].getPath());
        assertEquals("file", picked.get(1)[0].getScheme());
        assertTrue(photo.getName().startsWith("JPEG_") && photo.exists());
    }

    /** The host's media store, which gives each file the app hands on a content address. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String file, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
