/*
 * Stand-in for the Play Store's in-app billing service (the service behind the intent
 * "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: it supports
 * subscriptions, answers SKU details from the catalog /stubs/billing_catalog.json, lists no
 * purchase, and answers every buy request with the user's cancel. Only a test's own call to
 * listPurchase makes it list a purchase.
 */
package com.android.vending.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final JSONObject catalog;
    // each listed purchase: type, SKU, purchase JSON, signature
    private final List<String[]> purchases = new ArrayList<>();

    public BillingServiceStandIn() {
        try (InputStream in = BillingServiceStandIn.class.getResourceAsStream("/stubs/billing_catalog.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            catalog = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing catalog unreadable", e);
        }
    }

    /**
     * The host's part of binding the store's service under Robolectric: registers a new stand-in
     * in the application's bind-service registry and returns it.
     */
    public static BillingServiceStandIn register(Context context) {
        BillingServiceStandIn service = new BillingServiceStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        try {
            // Robolectric is on the host's class path only, so it is reached by reflection.
            Object shadow = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", Application.class)
                    .invoke(null, context.getApplicationContext());
            shadow.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent",
                    Intent.class, ComponentName.class, IBinder.class)
                    .invoke(shadow, intent, new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric host needed to register the billing stand-in", e);
        }
        return service;
    }

    /**
     * For tests only: makes getPurchases list this purchase (INAPP_PURCHASE_DATA JSON and signature).
     */
    public void listPurchase(String type, String purchaseJson, String signature) throws JSONException {
        purchases.add(new String[]{type, new JSONObject(purchaseJson).getString("productId"), purchaseJson, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return catalog.has(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        JSONObject products = catalog.optJSONObject(type);
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : asked) {
                JSONObject product = products == null ? null : products.optJSONObject(sku);
                if (product != null) {
                    JSONObject item = new JSONObject(product.toString()).put("productId", sku).put("type", type);
                    details.add(item.toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            if (purchase[0].equals(type)) {
                skus.add(purchase[1]);
                data.add(purchase[2]);
                signatures.add(purchase[3]);
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return response(RESULT_USER_CANCELED);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
