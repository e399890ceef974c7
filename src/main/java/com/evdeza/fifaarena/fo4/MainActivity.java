/*
 * Hosts the game in a WebView. onCreate enables JavaScript, installs the page and chrome clients,
 * and starts the base class's game services and billing. It then exposes six bridge objects to the
 * page's script under fixed names, and only after that loads the game URL. Activity results are
 * handed in turn to game services, the chrome client and the base class. getBanner returns a
 * bitmap captured from the WebView's current contents.
 */
package com.evdeza.fifaarena.fo4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.evdeza.fifaarena.fo4.analytics.EventLogger;
import com.evdeza.fifaarena.fo4.base.BaseActivity;
import com.evdeza.fifaarena.fo4.utility.AppUtils;
import com.evdeza.fifaarena.fo4.utility.AppWebViewClient;
import com.evdeza.fifaarena.fo4.utility.DialogWebChromeClient;
import com.evdeza.fifaarena.fo4.webbridge.DeviceBridge;
import com.evdeza.fifaarena.fo4.webbridge.EchoBridge;
import com.evdeza.fifaarena.fo4.webbridge.GameServicesBridge;
import com.evdeza.fifaarena.fo4.webbridge.LogBridge;
import com.evdeza.fifaarena.fo4.webbridge.NumberPickerBridge;
import com.evdeza.fifaarena.fo4.webbridge.VersionBridge;

/**
 * The game's screen: a WebView showing the game page, with the bridges its JavaScript calls.
 */
public class MainActivity extends BaseActivity {
    private WebView webView;
    private DialogWebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifySignature(this);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.mainWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(this) {
        });
        // Kept in a field because onActivityResult must forward results to this same instance.
        chromeClient = new DialogWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        initGameServices();
        if (gameServices.isLoginStateValid()) {
            gameServices.startSignIn();
        }
        setupBilling();

        // Each object becomes a script global of the given name. WebView injects such objects only
        // when the next page loads, so these calls have to stay before loadUrl.
        webView.addJavascriptInterface(new DeviceBridge(this), "Device");
        webView.addJavascriptInterface(new EchoBridge(this), "Echo");
        webView.addJavascriptInterface(new GameServicesBridge(this, gameServices), "GameServices");
        webView.addJavascriptInterface(new LogBridge(this, EventLogger.getInstance(this)), "Log");
        webView.addJavascriptInterface(new NumberPickerBridge(this, webView), "NumberPicker");
        webView.addJavascriptInterface(new VersionBridge(), "Version");

        webView.loadUrl(getString(R.string.game_url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is checked here, so every result reaches all three handlers, in this
        // order.
        gameServices.onActivityResult(requestCode, resultCode, data);
        chromeClient.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Bitmap getBanner() {
        return AppUtils.captureView(webView);
    }
}
