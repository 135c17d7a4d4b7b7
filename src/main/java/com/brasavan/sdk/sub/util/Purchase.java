/*
 * Keeps the raw purchase JSON and signature as given, and parses the SKU, developer payload and
 * auto-renew flag once in the constructor; the getters only return those stored fields.
 */
package com.brasavan.sdk.sub.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON (INAPP_PURCHASE_DATA) and signature.
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final boolean autoRenewing;
    private final String json;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        // Malformed JSON throws JSONException out of the constructor, but missing keys do not:
        // optString gives an empty string and optBoolean gives false.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        // Prints the stored JSON text unchanged, not the parsed fields.
        return "PurchaseInfo(type:" + itemType + "):" + json;
    }
}
