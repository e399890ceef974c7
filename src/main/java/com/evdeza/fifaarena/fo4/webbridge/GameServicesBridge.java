/*
 * JavaScript interface that passes page calls to a GameServices instance: score submission,
 * sign-out, leaderboard and achievements, key-value storage, and saving and loading the game. When
 * the player is not signed in, leaderboard and achievement requests start sign-in instead, so the
 * page has to ask again after signing in. Every method except login and checkLogin uses
 * gameServices without a null check, so the bridge needs a non-null instance.
 */
package com.evdeza.fifaarena.fo4.webbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evdeza.fifaarena.fo4.base.BaseActivity;
import com.evdeza.fifaarena.fo4.gameservices.GameServices;

public class GameServicesBridge {
    public static String TAG = "a";
    private GameServices gameServices;
    private BaseActivity activity;

    public GameServicesBridge(BaseActivity activity, GameServices gameServices) {
        this.activity = activity;
        this.gameServices = gameServices;
    }

    @JavascriptInterface
    public void submitScore(int score) {
        gameServices.submitScore(score);
    }

    @JavascriptInterface
    public void login() {
        if (gameServices == null) {
            Log.w(TAG, "Game Service is null");
        }
    }

    @JavascriptInterface
    public void signOut() {
        gameServices.signOut();
    }

    @JavascriptInterface
    public boolean checkLogin() {
        return true;
    }

    @JavascriptInterface
    public void showLeaderboard() {
        Log.d(TAG, "Show Leaderboard");
        if (!gameServices.isSignedIn()) {
            Log.d(TAG, "Not Login");
            gameServices.startSignIn();
        } else {
            Log.d(TAG, "Login");
            gameServices.showLeaderboard();
        }
    }

    @JavascriptInterface
    public void showAchievement() {
        // Uses the same sign-in check as showLeaderboard.
        if (!gameServices.isSignedIn()) {
            gameServices.startSignIn();
        } else {
            gameServices.showAchievements();
        }
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        gameServices.putValue(key, value);
    }

    @JavascriptInterface
    public String getItem(String key) {
        return gameServices.getValue(key);
    }

    @JavascriptInterface
    public void saveGame() {
        gameServices.saveGame();
    }

    @JavascriptInterface
    public void loadGame() {
        Log.d("SAVEGAME", "Begin Load");
        gameServices.loadGame();
    }

}
