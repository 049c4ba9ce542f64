/*
 * Receives the result of each stage of a store purchase check: the purchases found, the ones
 * acknowledged or consumed, and a map from each one left over to its UnackedPurchase record.
 */
package com.lanrato.riversdk.history;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UnackedPurchase;

import java.util.List;
import java.util.Map;

/** The steps of a look at the store's purchases; code 1 is success. */
public interface PurchaseHistoryListener {
    void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> purchases);

    void acknowledgeEnd(int code, String msg, List<StorePurchaseData> acknowledged, Map<StorePurchaseData, UnackedPurchase> unacknowledged);

    void consumeEnd(int code, String msg, List<StorePurchaseData> consumed, Map<StorePurchaseData, UnackedPurchase> unconsumed);
}
