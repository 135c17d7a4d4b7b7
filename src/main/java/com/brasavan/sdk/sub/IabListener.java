/*
 * Callbacks that IabManager raises at each billing stage. OnPurchaseFailed takes a plain code and
 * message, so the manager's own payload and certificate checks can report through it too.
 */
package com.brasavan.sdk.sub;

import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.Purchase;

public interface IabListener {
    void OnPurchaseFinished(IabResult result, Purchase purchase);
    void OnPurchaseFailed(int code, String message);
    void OnSetupFinished(IabResult result);
    void OnSetupFailed(IabResult result);
    void OnQueryInventoryFinished(IabResult result, Inventory inventory);
    void OnQueryInventoryFailed(IabResult result, Inventory inventory);
}
