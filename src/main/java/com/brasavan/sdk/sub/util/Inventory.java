/*
 * Holds SKU details and owned purchases keyed by SKU. The package-private add methods fill the
 * maps, and callers read them as lists filtered by item type or look one purchase up by SKU.
 * Insertion-ordered maps keep every list in the order the entries were added.
 */
package com.brasavan.sdk.sub.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SKU details and owned purchases returned by one inventory query, in the order the service
 * listed them.
 */
public class Inventory {

    /**
     * A second entry with the same SKU replaces the first but keeps the first one's position in
     * the order.
     */
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();

    public List<SkuDetails> getAllSkuDetails(String itemType) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : skuMap.values()) {
            if (details.getItemType().equals(itemType)) {
                result.add(details);
            }
        }
        return result;
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase purchase : purchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }

    /**
     * Returns null when no purchase with that SKU was added.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
