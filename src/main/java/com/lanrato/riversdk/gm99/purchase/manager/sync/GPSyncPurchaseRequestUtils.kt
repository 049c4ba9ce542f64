/*
 * Builds the Google Play request bodies for the sync purchase flow: a submit map for creating an
 * order and a deliver map for server delivery. Each map is signed with the SECRETKEY from
 * SdkInformation and a fresh timestamp. Both maps are filled in a Bundle, overlaid with ext so
 * that its keys replace same-named ones, and then turned into a map by RequestEntity.obtain. The
 * two URL methods return fixed GM99 Google endpoints regardless of the platform passed in.
 */
package com.lanrato.riversdk.gm99.purchase.manager.sync

import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.purchase.base.SyncPurchaseRequestProvider

/**
 * 类描述：谷歌的请求体
 */
class GPSyncPurchaseRequestUtils : SyncPurchaseRequestProvider {

    /**
     * purchaseInfo may be null. In that case only the store and game fields are sent, and the
     * account and role fields are left out.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchase: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        val timeStamp = ActivityUtils.getTimestamp()
        // The signature input is secret key, original purchase data, store signature, developer
        // payload and timestamp, in that order. The same timeStamp value is also sent as its own
        // field.
        val sign: String = SignUtils.sign(SdkInformation.getInstance().dataMap
                .getStringData("SECRETKEY")
                + purchase.originPurchaseData + purchase.signature + purchase.developerPayload + timeStamp)
        val paramMap = Bundle(32)
        paramMap.putString(
            "gameId", SdkInformation.getInstance().dataMap.getStringData(
                "PRODUCTID"
            )
        )
        paramMap.putString("productId", purchase.productId)
        paramMap.putString("timeStamp", timeStamp)
        paramMap.putString("sign", sign)
        paramMap.putString("purchaseData", purchase.originPurchaseData)
        paramMap.putString("dataSignature", purchase.signature)
        // The orderId field is filled from developerPayload, not from any purchaseInfo field.
        paramMap.putString("orderId", purchase.developerPayload)
        paramMap.putString(
            "gameCode", SdkInformation.getInstance().dataMap
                .getStringData(
                    "GAMECODE"
                )
        )
        if (purchaseInfo != null) {
            paramMap.putString("loginAccount", purchaseInfo.loginAccount)
            paramMap.putString("isReward", purchaseInfo.isReward)
            paramMap.putString("userId", purchaseInfo.userId)
            paramMap.putString("serverId", purchaseInfo.serverId)
            paramMap.putString("roleName", purchaseInfo.roleName)
            paramMap.putString("roleId", purchaseInfo.roleId)
        }
        // ext is merged last, so any key it holds, such as sign or orderId, replaces the value set
        // above.
        if (ext != null) {
            paramMap.putAll(ext)
        }
        return RequestEntity.obtain(paramMap)
    }

    override fun getDeliverURL(platform: Platform): String {
        return GM99URLConstant.googleDeliverUrl
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        // priceMicros is sent unchanged as localMoney, so it stays in micro units; for example, a
        // price of 0.99 goes out as 990000.
        val currencyCode = productDetails.currencyCode
        val price = productDetails.priceMicros
        val time = ActivityUtils.getTimestamp()
        val serverKey = SdkInformation.getInstance().dataMap
            .getStringData("SECRETKEY")
        val productID = SdkInformation.getInstance().dataMap
            .getStringData("PRODUCTID")
        // The sign covers secret key, game product id, serverId, loginAccount, the store details'
        // productId, cpOrderId, price, currency and timestamp. The productId field sent below
        // comes from purchaseInfo instead.
        val sign: String = SignUtils.sign(
            serverKey + productID + purchaseInfo.serverId
                    + purchaseInfo.loginAccount + productDetails.productId + purchaseInfo.cpOrderId
                    + price + currencyCode + time
        )
        val paramMap = Bundle(32)
        paramMap.putString("productId", purchaseInfo.productId)
        paramMap.putString("serverId", purchaseInfo.serverId)
        paramMap.putString("roleId", purchaseInfo.roleId)
        paramMap.putString("roleName", purchaseInfo.roleName)
        paramMap.putString("roleLevel", purchaseInfo.roleLevel)
        paramMap.putString("cpProductId", purchaseInfo.cpProductId)
        paramMap.putString("cpOrderId", purchaseInfo.cpOrderId)
        paramMap.putString("remark", purchaseInfo.remark)
        paramMap.putString("channelSource", purchaseInfo.channelSource)
        paramMap.putString("loginAccount", purchaseInfo.loginAccount)
        paramMap.putString("userId", purchaseInfo.userId)
        paramMap.putString("localMoney", price)
        paramMap.putString("localCurrency", currencyCode)
        paramMap.putString("sign", sign)
        paramMap.putString("timeStamp", time)
        paramMap.putString("gameId", productID)
        paramMap.putString(
            "gameCode", SdkInformation.getInstance().dataMap
                .getStringData(
                    "GAMECODE"
                )
        )
        paramMap.putString("serverId", purchaseInfo.serverId)
        // ext overrides keys already in the bundle, including sign and timeStamp, so the signature
        // sent is whatever ext leaves in place.
        if (ext != null) {
            paramMap.putAll(ext)
        }
        return RequestEntity.obtain(paramMap)
    }

    override fun getSubmitURL(platform: Platform): String {
        return GM99URLConstant.googleSubmitUrl
    }
}
