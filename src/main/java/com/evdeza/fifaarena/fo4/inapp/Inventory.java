package com.evdeza.fifaarena.fo4.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an in-app billing inventory of purchased items and relevant details.
 */
public class Inventory {
    /**
     * purchaseMap holds SkuDetails and skuDetailsMap holds Purchase entries; both are keyed by
     * SKU.
     */
    Map<String,SkuDetails> purchaseMap = new HashMap<String,SkuDetails>();
    Map<String,Purchase> skuDetailsMap = new HashMap<String,Purchase>();

    Inventory() { }


    /**
     * Returns the entry stored for the given SKU.
     * @param sku The sku of the item.
     * @return The entry for the requested SKU, or null if there is no such entry.
     */
    public Purchase getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }


    /**
     * Returns whether or not there exists an entry for the given SKU.
     * @param sku The SKU of the item to check.
     * @return true if there is an entry with the given SKU, false otherwise.
     */
    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    /**
     * Returns the list of all owned items (by SKU) of the given type.
     * @param itemType The type to get
     * @return The list of SKUs of all owned items of the given type.
     */
    List<String> getSkusOfType(String itemType) {
        // Returns an empty list when nothing matches. The order follows HashMap iteration, so it
        // is unspecified.
        List<String> result = new ArrayList<String>();
        for (Purchase p : skuDetailsMap.values()) {
            // A stored entry whose item type is null makes this call throw.
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** Adds an entry to the current inventory, keyed by its SKU. */
    void addPurchase(SkuDetails p) {
        // A later entry with the same SKU replaces the earlier one; the same holds for
        // addSkuDetails.
        purchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(Purchase d) {
        skuDetailsMap.put(d.getSku(), d);
    }
}
