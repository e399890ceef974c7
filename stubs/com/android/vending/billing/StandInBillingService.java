/*
 * Stand-in for the Play Store's billing service: it answers as for a player who has paid for nothing.
 * In-app billing is supported, nothing is owned, and the buy screen answers cancelled. Only a test's
 * own call to addOwnedPurchase gives the player a purchase, which consuming takes away.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addOwnedPurchase(String purchaseData, String signature) throws JSONException {
        owned.put(new JSONObject(purchaseData).getString("purchaseToken"), new String[]{purchaseData, signature});
    }

    /** The buy screen's answer, delivered with Activity.RESULT_CANCELED: the player cancelled. */
    public Intent buyScreenAnswer() {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * type and continuationToken are ignored: every owned purchase comes back in one reply with no
     * INAPP_CONTINUATION_TOKEN. The Play service answers a subscription query apart from in-app
     * items and can page a long list.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            try {
                skus.add(new JSONObject(purchase[0]).getString("productId"));
            } catch (JSONException e) {
                skus.add("");
            }
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return purchases;
    }

    /**
     * The buy intent points at ACTION_BUY rather than the Play Store's purchase screen, and any
     * sku is accepted.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Intent buyScreen = new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", RESULT_OK);
        buy.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buyScreen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
