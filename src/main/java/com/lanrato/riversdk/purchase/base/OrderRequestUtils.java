/*
 * Abstract base for a flavour's server-side purchase calls, holding the PurchaseDao that
 * subclasses use. Each request comes as a parameter builder and a URL chooser per store platform,
 * plus an asynchronous method that reports through a RequestCallback.
 */
package com.lanrato.riversdk.purchase.base;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.SDKOrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

import java.util.Map;

/** A flavour's purchase requests to its SDK server: bind check, order, delivery, third-party switch. */
public abstract class OrderRequestUtils {
    protected final PurchaseDao purchaseDao;

    public OrderRequestUtils(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    public SDKOrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        // Delegates to PurchaseUtils, which builds the order from the id and the purchase info
        // only.
        return PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /** The logged-in user the purchase is for. */
    protected void setUserInfo(PurchaseInfo purchaseInfo) {
        // Overwrites the purchase's account and user id with the current UserInformation values.
        purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount2());
        purchaseInfo.setUserId(UserInformation.getInstance().getUserId2());
    }

    public abstract void getUserBindStatus(Activity activity, RequestCallback<JSONObject> callback);

    /**
     * Asynchronous: the order id comes back through callback, not as a return value.
     */
    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                       Bundle ext, RequestCallback<String> callback);

    /**
     * Builds the order request's fields; getSubmitURL picks the address for the store platform.
     */
    public abstract Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    public abstract String getSubmitURL(PlatformInfo.Platform platform);

    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
                                              Bundle ext, RequestCallback<StorePurchaseData> callback);

    /**
     * The delivery counterpart of getSubmitParams and getSubmitURL, for a store purchase already
     * paid.
     */
    public abstract Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle ext);

    public abstract String getDeliverURL(PlatformInfo.Platform platform);

    /**
     * Asks whether third-party payment is open for this purchase; the answer arrives as raw JSON.
     */
    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, RequestCallback<JSONObject> callback);
}
