/*
 * Drives the store's billing service through its bound AIDL interface. startSetup binds, and once
 * connected asks whether in-app items are supported; only an OK answer there lets other calls
 * through. Inventory queries and purchases share a single operation slot, so at most one of them
 * runs at a time. A query frees the slot on its worker thread. A purchase frees it only when
 * handleActivityResult reads the buy screen's answer, or when launching fails. Consumption needs
 * setup alone.
 */
package com.evdeza.fifaarena.fo4.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API version 3). Setup binds to the service; then
 * the inventory is read, items are bought and purchases consumed. A purchase counts only when the
 * store's signature of it verifies against the app's public key. Listeners are called on the main
 * thread.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    /**
     * These are the store codes this client tests for. Any other code from the store is passed
     * through unchanged inside a BillingResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // This client's own results, outside the store's range.
    public static final int RESULT_REMOTE_EXCEPTION = -1001;
    public static final int RESULT_BAD_RESPONSE = -1002;
    public static final int RESULT_VERIFICATION_FAILED = -1003;
    public static final int RESULT_SEND_INTENT_FAILED = -1004;
    public static final int RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Version 3 and the in-app item type are passed on every service call; no other item type is
     * handled.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryReceived(BillingResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Thrown for a call made before setup succeeded, or while another inventory query or purchase runs.
     */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;
    /**
     * Holds the name of the query or purchase occupying the operation slot, or null when the slot
     * is free. It is read and written only in the synchronized startOperation and endOperation.
     */
    private String runningOperation;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * These hold the request code and listener of the purchase flow waiting for the buy screen. A
     * null listener means no flow is pending.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingClient(Context context, String base64PublicKey) {
        // The application context is kept rather than the caller's, and this same context both
        // binds and unbinds the service.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                // The generated asInterface returns null only for a null binder, and that case is
                // reported as billing unavailable.
                if (service == null) {
                    result = new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device.");
                } else {
                    try {
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(),
                                ITEM_TYPE_INAPP);
                        result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful." : "In-app billing is not supported.");
                    } catch (RemoteException e) {
                        result = new BillingResult(RESULT_REMOTE_EXCEPTION,
                                "Remote exception while setting up in-app billing.");
                    }
                }
                // setupDone is set before the listener runs, so the listener may start a query or
                // consume at once. Any response other than OK leaves it false.
                setupDone = result.isSuccess();
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // When the bind is refused, connection is cleared so dispose will not unbind it, and the
        // listener is called synchronously on the caller's thread.
        if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        // This throws before any thread starts if setup is not done or the slot is taken. For
        // example, a query during a purchase flow fails with "Can't refresh inventory while
        // launchPurchaseFlow runs."
        startOperation("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result starts as success. An IabException replaces it, and the inventory
                // then stays null.
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }
                // The slot is freed on the worker thread before the listener is posted, so the
                // listener can start the next query or purchase.
                endOperation();
                final BillingResult queryResult = result;
                final Inventory queried = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryReceived(queryResult, queried);
                    }
                });
            }
        }).start();
    }

    private Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        // A null token asks for the first page. Each response may carry a token for the next page,
        // and the loop ends when that token is null or empty.
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
                        continuationToken);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                // Both lists are required, and index i of one pairs with index i of the other.
                if (data == null || signatures == null) {
                    throw new IabException(RESULT_BAD_RESPONSE, "Owned items response lacks purchase data.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // An item whose signature does not verify is only logged and left out, so the
                    // query still succeeds with fewer items.
                    if (verify(data.get(i), signatures.get(i))) {
                        inventory.addSkuDetails(new Purchase(ITEM_TYPE_INAPP, data.get(i)));
                    } else {
                        logDebug("Signature verification failed, not adding item: " + data.get(i));
                    }
                }
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            // Service failures and parse failures become IabExceptions with this client's own
            // codes, -1001 and -1002, which queryInventoryAsync hands to the listener.
            throw new IabException(RESULT_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(RESULT_BAD_RESPONSE, "Error parsing purchase data while refreshing inventory.", e);
        }
        return inventory;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingException {
        // Consumption checks only setup, not the operation slot, so it can run alongside a query
        // or a purchase flow.
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    // The store's code is passed through, so a failed consume reports the store's
                    // own response, with the SKU in the message.
                    result = new BillingResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Consumed sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while consuming sku "
                            + purchase.getSku());
                }
                final BillingResult consumeResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's buy screen for result; handleActivityResult reads its answer.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) throws BillingException {
        // The slot taken here stays held after this method returns; handleActivityResult or one of
        // the failure branches below frees it.
        startOperation("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // When the store refuses, the slot is freed and the listener is called directly on
                // the caller's thread, with no purchase.
                endOperation();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable(BUY_INTENT);
            // Both are stored before the buy screen starts, so handleActivityResult can match the
            // request code and find the listener.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endOperation();
            // The listener was stored just above, so it is cleared here. Otherwise a later result
            // with this request code would call it a second time.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(RESULT_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            // This exception can only come from getBuyIntent, before the listener was stored, so
            // there is nothing to clear.
            endOperation();
            listener.onPurchaseFinished(new BillingResult(RESULT_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Reads the buy screen's answer. Returns false when the result is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or no pending flow, leaves both the slot and the listener
        // untouched.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // The listener is taken and cleared, and the slot freed, before the answer is examined.
        // Each flow is therefore answered once, and the listener can start a new flow.
        purchaseListener = null;
        endOperation();

        BillingResult result;
        Purchase purchase = null;
        // A missing intent becomes RESULT_BAD_RESPONSE. An intent with no RESPONSE_CODE extra
        // counts as OK, via responseCode.
        int response = data == null ? RESULT_BAD_RESPONSE : responseCode(data.getExtras());
        // Worked outcomes: RESULT_OK with code 0 goes on to verification. RESULT_CANCELED with any
        // code gives 1, user canceled. RESULT_OK with store code 7 gives 7. Another result code
        // with code 0 gives -1006. RESULT_OK with no intent gives -1002.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            // Data that does not verify is never parsed, and the listener receives no purchase.
            if (!verify(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE))) {
                result = new BillingResult(RESULT_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else {
            result = new BillingResult(response == BILLING_RESPONSE_RESULT_OK
                    ? RESULT_UNKNOWN_PURCHASE_RESPONSE : response, "Purchase failed.");
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void dispose() {
        // Clearing setupDone makes later queries, purchases and consumes throw BillingException
        // until setup succeeds again.
        setupDone = false;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) {
            throw new BillingException("Billing is not set up, can't " + operation + ".");
        }
    }

    private synchronized void startOperation(String operation) throws BillingException {
        checkSetupDone(operation);
        // The check and the claim happen under the same lock, so two threads cannot both take the
        // free slot.
        if (runningOperation != null) {
            throw new BillingException("Can't " + operation + " while " + runningOperation + " runs.");
        }
        runningOperation = operation;
    }

    private synchronized void endOperation() {
        runningOperation = null;
    }

    // A missing response code means OK.
    private static int responseCode(Bundle bundle) {
        // Bundle.get returns the raw value, so Integer and Long codes both work through Number.
        // Any other type yields RESULT_BAD_RESPONSE, and a null bundle counts as OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : RESULT_BAD_RESPONSE;
    }

    // True only when the signature is the store's RSA signature of the data under the app's public key.
    private boolean verify(String signedData, String signature) {
        // Empty data, an empty signature or an empty key never verifies, so a client built with an
        // empty key accepts no purchase.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            // The key is decoded from Base64 as an X.509 public key on each call. The data is
            // signed over its UTF-8 bytes, so the signer must use the same encoding.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logDebug("Purchase signature not verified: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
