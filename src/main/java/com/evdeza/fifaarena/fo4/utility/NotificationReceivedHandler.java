/*
 * Reacts to an arriving OneSignal notification. It passes the additional data to the inherited
 * sendPackageTags and, when that data holds a non-empty unlock id, unlocks that Google Play Games
 * achievement for the last signed-in account.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationReceivedHandler extends PackageTagSender implements OneSignal.NotificationReceivedHandler {

    private Context context;

    public NotificationReceivedHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void notificationReceived(OSNotification result) {
        JSONObject data = result.payload.additionalData;
        sendPackageTags(context, data);
        unlockAchievement(data);
    }

    private void unlockAchievement(JSONObject data) {
        if (data == null) {
            return;
        }
        String unlockId = data.optString("unlock", null);
        if (unlockId != null && unlockId.length() > 0) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // With no signed-in account the unlock is skipped without any error or log.
            if (account != null)
                Games.getAchievementsClient(context, account).unlock(unlockId);
        }
    }
}
