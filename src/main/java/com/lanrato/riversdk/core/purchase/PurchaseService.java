/*
 * Declares the server calls around a store purchase. getSDKOrderId obtains the SDK order before
 * the store flow and returns it through the listener, and deliver sends the store's purchase data
 * afterwards. The getDeliverParams forms and getDeliverURL describe that delivery request.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.SDKOrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/** The SDK server's side of a store purchase: the order before it, the delivery after it. */
public interface PurchaseService {
    /**
     * Builds the order model from an order id and the purchase and product details, without a
     * callback.
     */
    SDKOrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext,
                       PurchaseCallback<SDKOrderInfo> listener);

    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext,
                 PurchaseCallback<PurchaseResult> listener);

    Map<String, String> getDeliverParams(SDKOrderInfo orderInfo, StorePurchaseData storePurchaseData);

    /**
     * The same delivery fields, built from the purchase info and extras when no SDKOrderInfo is at
     * hand.
     */
    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);
}
