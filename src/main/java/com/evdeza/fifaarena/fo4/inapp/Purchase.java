/*
 * Parses one purchase record from the store's JSON, keeping only the product ID and purchase token
 * next to the item type it is given. A missing field or malformed JSON makes the constructor throw
 * JSONException, so no instance is built with absent fields.
 */
package com.evdeza.fifaarena.fo4.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, parsed from the store's purchase JSON.
 */
public class Purchase {
    private final String itemType;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.sku = json.getString("productId");
        this.token = json.getString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
