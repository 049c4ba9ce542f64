package com.lanrato.riversdk.purchase.base;

import android.content.Context;

import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.SDKOrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

public class PurchaseUtils {
    private static PurchaseInfo cachedPurchaseInfo;

    public static SDKOrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return new SDKOrderInfo(orderId, purchaseInfo);
    }

    public static PurchaseInfo toPurchaseInfo(SDKOrderInfo orderInfo) {
        return orderInfo.getPurchaseInfo();
    }

    /** The store the game is published on (manifest RiverSDK.PublishPlatform). */
    public static PlatformInfo.Platform getCurrentPlatform() {
        return SdkInformation.getInstance().getPlatform();
    }

    /** The Google pre-register reward's product (manifest RiverSDK.PreRegisterProductId); "" if none. */
    public static String getPreRegisterProductId(Context context) {
        return SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PreRegisterProductId");
    }

    /** A reward is a product given, not sold: the pre-register one. */
    public static boolean isRewardProduct(String productId) {
        String rewardId = getPreRegisterProductId(null);
        return StringUtils.isNotEmpty(rewardId) && rewardId.equals(productId);
    }

    /** The purchase being made, kept for the purchase screen. */
    public static void cachePurchaseInfo(PurchaseInfo purchaseInfo) {
        cachedPurchaseInfo = purchaseInfo;
    }

    public static PurchaseInfo getCachedPurchaseInfo() {
        return cachedPurchaseInfo;
    }

    /** The purchases as purchase records (their JSON). */
    public static List<String> toPurchaseDataList(List<StorePurchaseData> purchases) {
        List<String> records = new ArrayList<>();
        for (StorePurchaseData data : purchases) {
            records.add(GsonHolder.getGson().toJson(data));
        }
        return records;
    }
}
