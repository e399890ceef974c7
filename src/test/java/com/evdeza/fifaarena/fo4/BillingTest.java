/*
 * Exercises billing under Robolectric in three scenarios. The first covers setup, a new query on
 * the purchases-updated broadcast, and cleanup on destroy. The second covers the activity's
 * purchase flow, and the third a BillingClient built with a known public key. Helpers build
 * purchase JSON, sign it with SHA1withRSA just as the client verifies, read the owned list back
 * from the test store, and pull the requested SKU out of the last buy intent. Each keys() call
 * makes a new pair, so data signed with one pair fails under any other key.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.evdeza.fifaarena.fo4.inapp.BillingClient;
import com.evdeza.fifaarena.fo4.inapp.BillingResult;
import com.evdeza.fifaarena.fo4.inapp.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends HostSupport {
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private static String purchase(String sku) {
        // Purchase reads only productId and purchaseToken; the token is derived from the SKU, for
        // example "token-10k".
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":0}";
    }

    private static String sign(String data, PrivateKey key) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private List<String> owned() {
        // Reads the first page of owned items with the same version and type arguments the client
        // uses.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private static String sku(MainActivity activity) {
        PendingIntent buy = ((RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender).getPendingIntent();
        return shadowOf(buy).getSavedIntent().getStringExtra("sku");
    }

    private static long count(List<String> messages, String message) {
        return messages.stream().filter(message::equals).count();
    }

    @Test
    public void setupQueriesTheInventoryAgainOnBroadcastAndDisposesOnDestroy() throws Exception {
        MainActivity activity = start();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(PURCHASES_UPDATED)));
        await(() -> logs("BaseActivity").contains("Query inventory was successful."));

        activity.sendBroadcast(new Intent(PURCHASES_UPDATED));
        // A second success log shows that the broadcast triggered another inventory query.
        await(() -> count(logs("BaseActivity"), "Query inventory was successful.") == 2);

        controller.pause().stop().destroy();
        // Destroy must unbind exactly one service connection and unregister the broadcast
        // receiver.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(PURCHASES_UPDATED)));
    }

    @Test
    public void purchaseStartsTheBuyScreenOnlyForKnownItemsAndThePlaceholderKeyRefusesPurchases() throws Exception {
        String data = purchase("10k");
        store.addOwnedPurchase(data, sign(data, keys().getPrivate()));
        MainActivity activity = start();
        await(() -> logs("BaseActivity").contains("Query inventory was successful."));

        activity.purchaseItem("1m");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        activity.purchaseItem("20k");
        assertEquals("20k", sku(activity));
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The next step depends on this cancel ending the flow, because a second flow cannot start
        // while one still holds the slot.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, store.buyScreenAnswer());

        activity.purchaseItem("10k");
        assertEquals("the cancelled flow has ended", "10k", sku(activity));
        // This signature comes from a fresh key pair, so it cannot verify under the activity's
        // key; nothing is consumed and the store still owns the item.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data, keys().getPrivate())));
        // The pause gives any consume started on a worker thread time to reach the store before
        // the assertions.
        Thread.sleep(200);
        idle();
        assertFalse(logs("BaseActivity").contains("End consumption flow."));
        assertEquals(List.of(data), owned());
    }

    @Test
    public void clientWithTheAppsKeyConsumesVerifiedPurchasesAndRefusesForgedOnes() throws Exception {
        KeyPair appKeys = keys();
        String genuine = purchase("10k");
        String forged = purchase("20k");
        store.addOwnedPurchase(genuine, sign(genuine, appKeys.getPrivate()));
        store.addOwnedPurchase(forged, sign(forged, keys().getPrivate()));
        MainActivity activity = start();

        // This client's key matches appKeys, so only purchases signed with appKeys' private key
        // verify.
        BillingClient client = new BillingClient(app, Base64.getEncoder().encodeToString(appKeys.getPublic().getEncoded()));
        final List<Object> answers = new ArrayList<>();
        try {
            client.queryInventoryAsync((result, inventory) -> answers.add(inventory));
            fail("no query before setup");
        } catch (BillingClient.BillingException expected) {
        }
        client.startSetup(answers::add);
        idle();
        assertTrue(((BillingResult) answers.get(0)).isSuccess());

        client.queryInventoryAsync((result, inventory) -> answers.add(inventory));
        await(() -> answers.size() == 2);
        Inventory inventory = (Inventory) answers.get(1);
        // 20k was signed by a different key, so the query drops it.
        assertTrue(inventory.hasSkuDetails("10k"));
        assertFalse(inventory.hasSkuDetails("20k"));
        client.consumeAsync(inventory.getSkuDetails("10k"), (purchase, result) -> answers.add(result));
        await(() -> answers.size() == 3);
        assertTrue(((BillingResult) answers.get(2)).isSuccess());
        assertEquals(List.of(forged), owned());

        String bought = purchase("50k");
        // The flow now holds the operation slot, so the query below must throw.
        client.launchPurchaseFlow(activity, "50k", 7, (result, purchase) -> answers.add(purchase.getSku()), "");
        try {
            client.queryInventoryAsync((result, inventory1) -> answers.add(inventory1));
            fail("no query while buying");
        } catch (BillingClient.BillingException expected) {
        }
        // Request code 7 matches the flow, and code 0 with a valid signature yields the purchase.
        // Index 3 holds its SKU, after the setup result, the inventory and the consume result.
        client.handleActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", bought).putExtra("INAPP_DATA_SIGNATURE", sign(bought, appKeys.getPrivate())));
        assertEquals("50k", answers.get(3));
    }
}
