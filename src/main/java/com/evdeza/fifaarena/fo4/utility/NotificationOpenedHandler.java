/*
 * Handles a tap on a OneSignal notification. It either brings MainActivity forward with extras
 * taken from the payload's additional data, or opens the payload's launch URL after
 * AppUtils.replaceTokens fills its placeholders. After either route, payload keys with tag
 * prefixes become OneSignal tag additions and deletions. The constructor's Context is used for
 * every activity start.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.evdeza.fifaarena.fo4.MainActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NotificationOpenedHandler extends PackageTagSender implements OneSignal.NotificationOpenedHandler {
    private Context context;

    public NotificationOpenedHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void notificationOpened(final OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        String launchURL = result.notification.payload.launchURL;
        List<OSNotificationPayload.ActionButton> buttons = result.notification.payload.actionButtons;
        // The in-app route is taken when there is no launch URL or when the data carries app_url.
        // A payload with both a launch URL and app_url therefore opens MainActivity and ignores
        // the launch URL.
        if(launchURL==null || launchURL.isEmpty() || (data != null && data.has("app_url"))) {
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and delivers this
            // intent to it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Extras are added only when the data is non-empty. An empty object adds none.
            if (data != null && data.length() > 0) {
                addAppUrlExtra(intent, data);
                addEmptyKeyExtra(intent, data);
                addUnlockExtra(intent, data);
            }
            // A failed start is logged, not rethrown, so the tag processing below still runs.
            try {
                context.startActivity(intent);
            } catch (AndroidRuntimeException e) {
                Log.e("ONESIIGNAL", "opening the notification failed", e);
            }
        }else{
            // The launch URL gets its placeholders filled here. An empty URL never reaches this
            // branch, so the store-page fallback in replaceTokens does not apply.
            launchURL = AppUtils.replaceTokens(context, launchURL);
            Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(launchURL));
            try {
                context.startActivity(intent);
            } catch (AndroidRuntimeException e) {
                Log.e("ONESIIGNAL", "opening the notification failed", e);
            }
        }

        // This runs after both routes and returns at once for null or empty data.
        processTags(data);

    }

    private void addUnlockExtra(Intent intent, JSONObject data) {
        String unlockId = data.optString("unlock", null);
        // The extra is set only for a non-empty unlock value. A missing key yields null and adds
        // nothing.
        if (unlockId != null && unlockId.length() > 0) {
            intent.putExtra("show_achieviement", unlockId);
        }
    }

    private void addEmptyKeyExtra(Intent intent, JSONObject data) {
        intent.putExtra("",data.has(""));
    }

    private void addAppUrlExtra(Intent intent, JSONObject data) {
        String appUrl = data.optString("app_url", null);
        if (appUrl != null && !appUrl.isEmpty()) {
            // The in-app URL gets the same token filling as a launch URL before it is passed to
            // MainActivity.
            intent.putExtra("app_url", AppUtils.replaceTokens(context,appUrl));
        }
    }

    // Keys prefixed with "tag_add_" are sent as tags, keys prefixed with "tag_remove_" are deleted.
    private void processTags(JSONObject data) {
        if (data == null || data.length() == 0) {
            return;
        }
        try {
            Iterator<String> iterator = data.keys();
            JSONObject tags = new JSONObject();
            ArrayList<String> tagsToRemove = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.startsWith("tag_add_")) {
                    // The prefix is stripped, so "tag_add_level": 5 sends tag "level" with value
                    // 5. A key that is only the bare prefix yields an empty tag name.
                    tags.put(key.substring("tag_add_".length()), data.get(key));
                }
                if (key.startsWith("tag_remove_")) {
                    tagsToRemove.add(key.substring("tag_remove_".length()));
                }
            }
            // OneSignal is called only when something was collected, so a payload without tag keys
            // causes no calls.
            if (tags.length() > 0) {
                OneSignal.sendTags(tags);
            }
            if (tagsToRemove.size() > 0) {
                OneSignal.deleteTags(tagsToRemove);
            }
        } catch (Exception e) {
            // An error anywhere ends processing. If it is thrown inside the loop, nothing is sent
            // or deleted.
            Log.e("ONESIIGNAL", "processPackage error", e);
        }
    }
}
