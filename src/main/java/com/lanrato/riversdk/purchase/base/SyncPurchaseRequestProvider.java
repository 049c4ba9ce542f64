/*
 * Contract for the two server calls a store needs for a purchase. The order is submitted first,
 * with the product details. The store's purchase data is then sent for delivery. Each call has its
 * own parameters and a URL chosen per platform.
 */
package com.lanrato.riversdk.purchase.base;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/** One store's order (submit) and delivery requests to the SDK server. */
public interface SyncPurchaseRequestProvider {
    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    String getSubmitURL(PlatformInfo.Platform platform);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);
}
