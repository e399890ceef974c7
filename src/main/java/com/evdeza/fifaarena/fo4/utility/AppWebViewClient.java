/*
 * Base WebView client for the app's web pages. It serves a fixed set of bundled asset files in
 * place of network requests whose URL names them, and after every page load it appends a bundled
 * script and stylesheet to the page head. It shows a toast when a page can't connect and asks the
 * user about SSL certificate errors. Both URL-override callbacks funnel into handleUrl, which
 * subclasses override; the default lets the WebView load every URL itself. The activity passed in
 * supplies the assets, the toasts and the dialogs.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evdeza.fifaarena.fo4.R;

import java.io.IOException;
import java.io.InputStream;

public abstract class AppWebViewClient extends WebViewClient {

    /**
     * Bundled files served from the app's assets instead of the network. A request matches when
     * its URL contains one of these names anywhere, so a versioned URL such as
     * /js/jquery.min.js?v=3 still matches.
     */
    private final static String[] LOCAL_ASSETS = {
            "bg-home.jpg",
            "jquery.min.js",
            "jquery.mobile.min.js",
            "sky_1.gif",
            "game.v2.1.js"};

    private android.app.Activity activity;

    public AppWebViewClient(android.app.Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, Uri.parse(url));
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, WebResourceRequest request) {
        return handleUrl(wv, request.getUrl());
    }

    /**
     * Hook for subclasses: true stops the WebView from loading the URL, and false, the default
     * here, lets it load normally.
     */
    protected boolean handleUrl(WebView wv, Uri uri) {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError errorResponse) {
        // Unpacks the newer error object and forwards it to the legacy overload, so the
        // connect-failure check lives in one place.
        this.onReceivedError(view, errorResponse.getErrorCode(), errorResponse.getDescription().toString(), req.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Only connection failures get a toast; every other error code gets just the superclass
        // handling.
        if (errorCode == WebViewClient.ERROR_CONNECT) {
            Toast.makeText(activity, R.string.can_not_connect_internet, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse intercept = this.interceptLocalAsset(view, url);
        return (intercept == null) ? super.shouldInterceptRequest(view, url) : intercept;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only the encoded path is matched here, so on API 21+ a name that appears only in the
        // query string doesn't match, unlike the legacy overload, which sees the full URL.
        WebResourceResponse intercept = this.interceptLocalAsset(view, request.getUrl().getEncodedPath());
        return (intercept == null) ? super.shouldInterceptRequest(view, request) : intercept;
    }

    /**
     * Returns a response streaming the first matching asset, with a MIME type looked up from the
     * asset name's extension (jquery.min.js gives js). Returns null when no name matches or
     * opening fails, and null makes the caller fall back to the normal network load.
     */
    private WebResourceResponse interceptLocalAsset(WebView view, String url) {
        try {
            for (String asset : LOCAL_ASSETS) {
                if (url.contains(asset)) {

                    return new WebResourceResponse(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(asset)),
                            "UTF-8", activity.getAssets().open(asset));
                }
            }
        } catch (IOException e) {
            // An IOException on the first matching asset ends the search; the failure is logged to
            // Crashlytics and the request goes to the network.
            Crashlytics.logException(e);
        }

        return null;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler errHandler, SslError err) {
        // The load's decision waits on the user: errHandler is captured by the button listeners
        // and answered only when a button is tapped.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        dialogBuilder.setMessage(R.string.notification_error_ssl_cert_invalid);

        dialogBuilder.setPositiveButton(R.string.continuee, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                errHandler.cancel();
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                errHandler.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished page load, so each page gets the script appended to its head
        // first and then the style.
        this.injectScript(view, "game.extend.js");
        this.injectStyle(view, "style.css");
    }

    private void injectScript(WebView view, String fileName) {
        try {
            InputStream inputStream = activity.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Base64 with NO_WRAP gives one line of characters that can't break out of the
            // single-quoted JavaScript string in the javascript: URL; window.atob decodes it back
            // in the page.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            view.loadUrl(String.format(
                    "javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var script = document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            "script.innerHTML = window.atob('%s');" +
                            "parent.appendChild(script);" +
                            "})()", encoded));
        } catch (Exception e) {
            // Any read or load failure is logged, and the page is left without the injected
            // script.
            Crashlytics.logException(e);
        }
    }

    private void injectStyle(WebView view, String fileName) {
        try {
            InputStream inputStream = activity.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Same encoding as injectScript, so the CSS text reaches the page unchanged through
            // the javascript: URL.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            view.loadUrl(String.format(
                    "javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var style = document.createElement('style');" +
                            "style.type = 'text/css';" +
                            "style.innerHTML = window.atob('%s');" +
                            "parent.appendChild(style);" +
                            "})()", encoded));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
