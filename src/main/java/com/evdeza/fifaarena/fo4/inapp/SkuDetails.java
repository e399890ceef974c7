package com.evdeza.fifaarena.fo4.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them.
 */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String json) throws JSONException {
        // Throws JSONException when the JSON has no productId.
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
