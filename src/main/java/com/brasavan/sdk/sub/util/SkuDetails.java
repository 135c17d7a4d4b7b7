package com.brasavan.sdk.sub.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public final String itemType;
    public final String sku;
    public final String type;
    public final String price;
    public final long priceAmountMicros;
    public final String priceCurrencyCode;
    public final String title;
    public final String description;
    public final String json;
    public static Map<String, Integer> subPeriodMap;

    /**
     * JSON parameters:
     * <p>
     * subscriptionPeriod [SubscriptionPeriod] The period of time that will elapse before the subscription is billed again.
     * This field is present for subscriptions only.
     * The value is formatted using ISO-8601, e.g. “P1Y” for 1 year, “P1M” for 1 month,
     * “P2W” for 2 weeks or “P4D” for 4 days.
     * freeTrialPeriod [FreeTrialPeriod] The amount of time for which the subscription is free.
     * If this field is present, then there will be a zero-cost introductory period lasting the duration specified in this field.
     * This field is present for subscriptions only. The value is formatted using ISO-8601, e.g. “P1Y” for 1 year, “P1M” for 1 month,
     * “P2W” for 2 weeks or “P4D” for 4 days.
     * <p>
     * introductoryPrice [IntroductoryPrice] The introductory price of the subscription, including
     * its currency code and the price integer in micro-units.
     * This field is present for subscriptions only. The value does not include the formatted prices,
     * for example “$5.99”, as the value includes only the integer of the price in micro-units
     * (in this example, 5990000 would be returned for “$5.99”).
     * It is your responsibility to format the price before presenting it to users.
     * <p>
     * introductoryPricePeriod [IntroductoryPricePeriod] The period of time that will elapse
     * before the subscription is billed again at the introductory price. This field is present
     * for subscriptions only. The value is formatted using ISO-8601, e.g. “P1Y” for 1 year,
     * “P1M” for 1 month, “P2W” for 2 weeks or “P4D” for 4 days.
     * introductoryPriceCycles [IntroductoryPriceCycles] The number of times that the introductory price will be billed.
     * This field is present for subscriptions only.
     *
     * @param json
     * @throws JSONException
     */
    public SkuDetails(String json) throws JSONException {
        this("inapp", json);
    }

    public static int getSubPeriod(String subPeriod) {
        if (subPeriodMap == null) {
            subPeriodMap = new HashMap<>();
            subPeriodMap.put("P1M", 1);
            subPeriodMap.put("P3M", 3);
            subPeriodMap.put("P6M", 6);
            subPeriodMap.put("P1Y", 12);
        }

        if (subPeriodMap.containsKey(subPeriod)) {
            return subPeriodMap.get(subPeriod);
        }
        return 0;
    }

    /**
     * Subscription period in ISO 8601 format.
     */
    public final String subscriptionPeriod;
    /**
     * Free trial period of subscription in ISO 8601, PnYnMnD or PnW format.
     * You can manipulate it via java.time.Period class.
     */
    public final String freeTrialPeriod;
    /**
     * introductoryPrice [IntroductoryPrice] The introductory price of the subscription, including
     * its currency code and the price integer in micro-units. This field is present for subscriptions
     * only. The value does not include the formatted prices, for example “$5.99”,
     * as the value includes only the integer of the price in micro-units (in this example,
     * 5990000 would be returned for “$5.99”). It is your responsibility to format the price before
     * presenting it to users.
     */
    public final String introductoryPrice;
    public final String introductoryPriceAmountMicros;

    /**
     * introductoryPricePeriod [IntroductoryPricePeriod] The period of time that will elapse before
     * the subscription is billed again at the introductory price. This field is present for
     * subscriptions only. The value is formatted using ISO-8601, e.g. “P1Y” for 1 year,
     * “P1M” for 1 month, “P2W” for 2 weeks or “P4D” for 4 days.
     */
    public final String introductoryPricePeriod;

    /**
     * introductoryPriceCycles [IntroductoryPriceCycles] The number of times that the introductory price will be billed.
     * This field is present for subscriptions only.
     */
    public final String introductoryPriceCycles;
    /**
     * Original price of subscription.
     */
    public String priceOriginal;
    /**
     * Original price amount in micros.
     */
    public long priceAmountMicrosOriginal;

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public String getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public String getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    public String getPriceOriginal() {
        return priceOriginal;
    }

    public void setPriceOriginal(String priceOriginal) {
        this.priceOriginal = priceOriginal;
    }

    public long getPriceAmountMicrosOriginal() {
        return priceAmountMicrosOriginal;
    }

    public void setPriceAmountMicrosOriginal(long priceAmountMicrosOriginal) {
        this.priceAmountMicrosOriginal = priceAmountMicrosOriginal;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");


        // Below attributes is available for subscriptions only
        subscriptionPeriod = o.optString("subscriptionPeriod");
        freeTrialPeriod = o.optString("freeTrialPeriod");
        introductoryPrice = o.optString("introductoryPrice");
        introductoryPriceAmountMicros = o.optString("introductoryPriceAmountMicros");
        introductoryPricePeriod = o.optString("introductoryPricePeriod");
        introductoryPriceCycles = o.optString("introductoryPriceCycles");
    }

}
