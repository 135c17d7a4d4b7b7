/*
 * Helpers that read subscription state from an Inventory and derive values from billing data.
 * isOwnedSubs is the decision path. It starts from whether any "subs" SKU is owned, and clears
 * that result when PremiumConfig marks a fake account. On a non-debuggable build it also clears it
 * when CertificationVerifier does not pass. The outcome is then written back to PremiumConfig.
 */
package com.brasavan.sdk.sub.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingUtils {

    /**
     * True when the inventory lists at least one owned SKU of type "subs"; a null list and an
     * empty list both count as none.
     */
    public static boolean hasSubscriptions(Inventory inventory) {
        List<String> owned = inventory.getAllOwnedSkus("subs");
        return owned != null && owned.size() != 0;
    }

    /**
     * Keeps owned subscription SKUs whose purchase is auto-renewing, in inventory order; the
     * result is an empty list rather than null when none qualify.
     */
    public static ArrayList<String> getAutoRenewOwnedSkus(Inventory inventory) {
        ArrayList<String> result = new ArrayList<>();

        List<String> owned = inventory.getAllOwnedSkus("subs");
        if (owned != null && !owned.isEmpty()) {
            for (String sku : owned) {
                if (inventory.getPurchase(sku).isAutoRenewing()) {
                    result.add(sku);
                }
            }
        }

        return result;
    }

    /**
     * 计算免费试用期的天数。
     *
     * @param freeTrialPeriodStr ISO-8601 格式的时长，如 P7D、P1W、P1M
     * @return 免费试用天数，无法解析时返回 0
     */
    public static int getFreeTrialPeriod(String freeTrialPeriodStr) {
        // Anything not starting with P, including null and empty input, counts as no trial.
        if (TextUtils.isEmpty(freeTrialPeriodStr) || !freeTrialPeriodStr.startsWith("P")) {
            return 0;
        }

        // Fetch the day, week and month parts
        Pattern pattern = Pattern.compile("\\d+(D|W|M)");
        Matcher matcher = pattern.matcher(freeTrialPeriodStr);

        ArrayList<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        //处理数字
        int freeTrialDuration = 0;

        try {
            // Each match is a count plus a unit: days count once, weeks as 7 and months as 30. So
            // P1W3D gives 7 + 3 = 10 and P1M gives 30; years are not matched, so P1Y gives 0.
            for (String item : list) {
                int n = Integer.valueOf(item.substring(0, item.length() - 1));
                if (item.endsWith("D")) {
                    freeTrialDuration += n * 1;
                } else if (item.endsWith("W")) {
                    freeTrialDuration += n * 7;
                } else if (item.endsWith("M")) {
                    freeTrialDuration += n * 30;
                }
            }
        } catch (Exception e) {
            // A count too large for an int makes Integer.valueOf throw, and the whole result falls
            // back to 0.
            return 0;
        }
        return freeTrialDuration;
    }

    /**
     * Get current owned subscription product.
     */
    public static String getOwnedSubsSku(Inventory inventory) {
        // Returns the first auto-renewing owned subscription, else the first owned one, else an
        // empty string.
        List<String> owned = inventory.getAllOwnedSkus("subs");
        if (owned != null && owned.size() != 0) {
            for (String item : owned) {
                if (inventory.getPurchase(item).isAutoRenewing()) {
                    return item;
                }
            }
            return owned.get(0);
        }
        return "";
    }

    public static boolean isOwnedSubs(Inventory inventory, Context activity) {
        boolean subscribed = hasSubscriptions(inventory);
        // Debuggable builds skip the certificate check below but still honour the fake-account
        // flag.
        boolean ifDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        Log.i(IabHelper.TAG, "According to Inventory, Subscribe state:" + subscribed);
        if (subscribed && PremiumConfig.get(activity).isFakeAccount()) {
            Log.i(IabHelper.TAG, "Fail verified subscription, due to FAKE_ACCOUNT");
            subscribed = false;
        }

        CertificationVerifier verifier = new CertificationVerifier(activity);
        if (!ifDebug && subscribed && !verifier.isCertVerfied()) {
            Log.i(IabHelper.TAG, "Fail verified subscription, due to ERROR_SIGNATURE");
            subscribed = false;
        }

        PremiumConfig.get(activity).setSubscribed(subscribed);
        return subscribed;
    }

}
