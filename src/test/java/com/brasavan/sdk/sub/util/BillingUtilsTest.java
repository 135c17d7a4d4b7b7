/*
 * Checks how BillingUtils turns ISO 8601 trial periods into days and how it picks the owned
 * subscription SKU from an Inventory.
 */
package com.brasavan.sdk.sub.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BillingUtilsTest {

    @Test
    public void freeTrialPeriodInDays() {
        // A week counts as 7 days and a month as 30, and the parts add up, so P1W3D gives 10.
        // Null, a missing leading P or no number at all give 0.
        assertEquals(7, BillingUtils.getFreeTrialPeriod("P7D"));
        assertEquals(7, BillingUtils.getFreeTrialPeriod("P1W"));
        assertEquals(30, BillingUtils.getFreeTrialPeriod("P1M"));
        assertEquals(10, BillingUtils.getFreeTrialPeriod("P1W3D"));
        assertEquals(0, BillingUtils.getFreeTrialPeriod(null));
        assertEquals(0, BillingUtils.getFreeTrialPeriod("7D"));
        assertEquals(0, BillingUtils.getFreeTrialPeriod("Pxyz"));
    }

    @Test
    public void ownedSubsSkuPrefersAutoRenewing() throws Exception {
        Inventory inventory = new Inventory();
        assertEquals("", BillingUtils.getOwnedSubsSku(inventory));
        // Only subs purchases count. A lone non-renewing one is returned, a later auto-renewing
        // one wins over it, and the inapp purchase is ignored.
        inventory.addPurchase(new Purchase("subs", "{\"productId\":\"old\",\"autoRenewing\":false}", "sig"));
        assertEquals("old", BillingUtils.getOwnedSubsSku(inventory));
        inventory.addPurchase(new Purchase("inapp", "{\"productId\":\"coins\",\"autoRenewing\":true}", "sig"));
        inventory.addPurchase(new Purchase("subs", "{\"productId\":\"renewing\",\"autoRenewing\":true}", "sig"));
        assertEquals("renewing", BillingUtils.getOwnedSubsSku(inventory));
    }
}
