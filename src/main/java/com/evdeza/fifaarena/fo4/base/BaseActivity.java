/*
 * Base for the app's activities: it handles in-app billing, game-services setup, a double-press
 * back exit, a signing check and small player helpers. setupBilling creates the billing helper.
 * Once setup succeeds, it registers a purchases-updated receiver and queries the inventory. The
 * inventory listener then consumes each listed SKU it finds, and the same consume listener
 * completes purchases started by purchaseItem. billingHelper also acts as a liveness flag:
 * onDestroy nulls it, and each billing callback returns early when it is null. Purchase results
 * reach the helper only through handleActivityResult, which a subclass has to call itself.
 */
package com.evdeza.fifaarena.fo4.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evdeza.fifaarena.fo4.R;
import com.evdeza.fifaarena.fo4.gameservices.GameServices;
import com.evdeza.fifaarena.fo4.gameservices.SyncJobService;
import com.evdeza.fifaarena.fo4.inapp.BillingClient;
import com.evdeza.fifaarena.fo4.inapp.BillingResult;
import com.evdeza.fifaarena.fo4.inapp.IabBroadcastReceiver;
import com.evdeza.fifaarena.fo4.inapp.Inventory;
import com.evdeza.fifaarena.fo4.inapp.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected GameServices gameServices;

    protected int sessionState;
    public final int appCode = 1756;
    protected String cameraPermission = "android.permission.CAMERA";
    @TargetApi(16)
    protected String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
    protected String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * DeviceBridge posts a notification only while this value is below 1.
     */
    public int activeRequests = 0;

    /**
     * purchaseItem accepts only these SKUs, and the inventory listener consumes any of them it
     * finds.
     */
    protected List<String> skuList = Arrays.asList("10k", "20k", "50k", "100k", "200k", "500k");

    private IabBroadcastReceiver billingReceiver;
    private BillingClient billingHelper;

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Expected leading bytes of the signing certificate. verifySignature compares their hex form
     * with the start of the app's signature, and their serialized hash with R.string.hcode.
     */
    private byte[] certificateBytes = new byte[]{48, -126, 3, -123, 48, -126, 2, 109, -96, 3, 2, 1, 2, 2, 4, 59, -101, -90, -109, 48, 13, 6, 9, 42};

    /**
     * Shared by the inventory flow and the purchase flow. It only logs, so the outcome of a
     * consume has no further effect here.
     */
    BillingClient.ConsumeListener consumeListener = new BillingClient.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (billingHelper == null)
                return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumer Success");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Consumes each SKU in skuList that has details in the inventory, in list order. An exception
     * while starting a consume goes to Crashlytics and also skips the SKUs after it, because the
     * try wraps the whole loop.
     */
    BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryReceived(BillingResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (billingHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            try {
                Log.d(TAG, "begin consumer 2");
                for (String sku : skuList) {
                    if (inventory.hasSkuDetails(sku)) {
                        billingHelper.consumeAsync(inventory.getSkuDetails(sku), consumeListener);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * The first back press sets this and it is cleared 2 seconds later; a second press inside that
     * window exits.
     */
    boolean backPressed = false;

    /**
     * gameServices stays null until this runs, which is why onNewIntent checks it before use.
     */
    protected void initGameServices() {
        gameServices = new GameServices(this);
        SyncJobService.schedule(this);
    }

    protected void setupBilling() {
        Log.d(TAG, "Starting setup.");
        System.out.println("Starting setup.");
        // The helper is created before setup starts so the setup callback and onDestroy can test
        // it for null.
        billingHelper = new BillingClient(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                System.out.println("Setup finished.");
                // On failure no receiver is registered, so onDestroy has nothing to unregister.
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                // onDestroy may have disposed and nulled the helper while setup was still running;
                // this stops work on a destroyed activity.
                if (billingHelper == null)
                    return;

                // Registered only after setup succeeds, so onBroadcastReceived can rely on a
                // helper that has finished setup.
                billingReceiver = new IabBroadcastReceiver(BaseActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(billingReceiver, broadcastFilter);

                Log.d(TAG, "Setup successful");
                // If starting the query throws, the exception is ignored; the next
                // purchases-updated broadcast triggers another query through onBroadcastReceived.
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingClient.BillingException e) {
                }
            }
        });
    }

    /**
     * SKUs outside skuList are ignored. setupBilling must have run first, because billingHelper is
     * used here without a null check. 10001 is the request code the helper later sees in
     * handleActivityResult.
     */
    public void purchaseItem(String sku) {
        if (skuList.indexOf(sku) < 0) {
            return;
        }
        try {
            billingHelper.launchPurchaseFlow(this, sku, 10001, new BillingClient.PurchaseListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    if (billingHelper == null) return;

                    if (result.isFailure()) {
                        return;
                    }

                    // A purchase is consumed only when its SKU equals the one requested.
                    if (purchase.getSku().equals(sku)) {
                        try {
                            billingHelper.consumeAsync(purchase, consumeListener);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }, "");
        } catch (BillingClient.BillingException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Forwards activity results to the billing helper, if one exists, so it can finish a pending
     * purchase flow.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Achievements open only if initGameServices has already created gameServices.
        if (intent.getStringExtra("show_achieviement") != null) {
            if (gameServices != null)
                gameServices.showAchievements();
        }
        String appUrl = intent.getStringExtra("app_url");
        if (appUrl != null) {
            // reqId 1988 is the request code returned to this activity when the tab closes.
            openCustomTab(new CustomTabsIntent.Builder().build(), appUrl, 1988);
            intent.getBooleanExtra("show_ads", false);
        }
    }

    protected void openCustomTab(CustomTabsIntent customTabsIntent, String url, int reqId) {
        // The URL is set on the Custom Tab intent, which is then started for a result under reqId.
        customTabsIntent.intent.setData(Uri.parse(url));
        startActivityForResult(customTabsIntent.intent, reqId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
            return;
        }

        this.backPressed = true;
        Toast.makeText(this, R.string.back_again_to_exit, Toast.LENGTH_SHORT).show();
        // The Handler is tied to the calling thread's looper. After 2000 ms the flag resets, so
        // presses more than 2 seconds apart each show the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    /**
     * Unregisters the receiver and disposes the helper, then sets billingHelper to null so late
     * billing callbacks return early. Errors during dispose are only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingReceiver != null)
            unregisterReceiver(billingReceiver);

        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                Log.d(TAG, "disposeWhenFinished error");
            }

            billingHelper = null;
        }
    }

    /**
     * Returns true only when an active network exists and reports connected; a missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * IabBroadcastReceiver calls this on a purchases-updated broadcast; re-querying the inventory
     * lets the inventory listener consume new purchases.
     */
    @Override
    public void onBroadcastReceived() {
        Log.d(TAG, "Received broadcast notification");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingClient.BillingException e) {
            Log.d(TAG, "Error querying inventory");
        }
    }

    public abstract Bitmap getBanner();

    // Kills the process unless the signing certificate and its hash match the expected values
    protected void verifySignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            // toHex produces upper case, which is why the signature characters are upper-cased
            // before the prefix test.
            String certificate = toHex(certificateBytes);

            // Only signatures[0] is examined. Its characters must start with the expected hex, and
            // the decimal string of hashObject(certificateBytes) must equal R.string.hcode;
            // failing either test, or a missing package, ends the process.
            if (!signatures[0].toCharsString().toUpperCase().startsWith(certificate)
                    || !getString(R.string.hcode).equals(hashObject(certificateBytes).toString())) {
                Process.killProcess(Process.myPid());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Process.killProcess(Process.myPid());
        }

    }

    /**
     * Serializes the object with Java serialization and takes the SHA-1 of those bytes as a
     * non-negative BigInteger. Null input or any exception returns BigInteger.ZERO, so this method
     * never throws.
     */
    private BigInteger hashObject(Object toCheck) {
        try {
            if (toCheck == null)
                return BigInteger.ZERO;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(toCheck);
            oos.close();

            MessageDigest m = MessageDigest.getInstance("SHA1");
            m.update(bos.toByteArray());
            return new BigInteger(1, m.digest());
        } catch (Exception e) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Writes two upper-case hex digits per byte, high nibble first. Masking with 0xFF turns a
     * signed byte such as -1 into 255, which gives "FF". An empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Any exception from the player, such as an illegal state, is reported as not playing.
     */
    protected boolean isPlayerRunning(MediaPlayer mPlayer) {
        try {
            return mPlayer.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Exceptions from start are ignored, so a player in the wrong state simply stays silent.
     */
    protected void startPlayer(MediaPlayer mPlayer) {
        try {
            mPlayer.start();
        } catch (Exception e) {
        }
    }

}
