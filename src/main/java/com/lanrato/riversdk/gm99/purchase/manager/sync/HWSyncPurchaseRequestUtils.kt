/*
 * Builds the signed request parameters for the Huawei purchase sync: one set for submitting an
 * order before payment and one for delivering a completed store purchase, each paired with a fixed
 * URL from GM99URLConstant. Both builders follow the same path: they collect fields into a Bundle,
 * merge the caller's ext Bundle, turn the result into a RequestEntity, sign it with the SECRETKEY
 * read from SdkInformation, and then add the encrypted signature under "sign".
 */
package com.lanrato.riversdk.gm99.purchase.manager.sync

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.ParamSigner
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.purchase.base.SyncPurchaseRequestProvider

/**
 * 华为同步盘参数组装类
 *
 */
class HWSyncPurchaseRequestUtils: SyncPurchaseRequestProvider {
    override fun getSubmitURL(platform: PlatformInfo.Platform): String {
        return GM99URLConstant.huaweiSubmitUrl
    }

    /**
     * Order submission parameters combine the role, order and account fields from purchaseInfo,
     * the store price and currency from productDetails, and the game identifiers from
     * SdkInformation.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {

        val sdkInformation = SdkInformation.getInstance()
        val secretkey = sdkInformation.dataMap.getStringData("SECRETKEY")

        val params: Bundle = Bundle(32)
        params.putString("productId", purchaseInfo.productId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("remark", purchaseInfo.remark)
        params.putString("channelSource", purchaseInfo.channelSource)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("userId", purchaseInfo.userId)
        // priceMicros is sent unchanged as localMoney; no conversion happens here.
        params.putString("localMoney", productDetails.priceMicros)
        params.putString("localCurrency", productDetails.currencyCode)

        val gameInfo = SdkInformation.getInstance()
        params.putString("gameId",
            gameInfo.dataMap.getStringData("PRODUCTID"))
        params.putString("gameCode",
            SdkInformation.getInstance().dataMap.getStringData("GAMECODE"))

        // The timestamp is set before signing, so it is part of the signature input.
        params.putString("timeStamp", ActivityUtils.getTimeStamp())

        // ext is merged last, so any ext key that shares a name with a field above replaces it,
        // and the replacing value is the one that gets signed.
        if (ext != null) {
            params.putAll(ext)
        }

        val entity = RequestEntity.obtain(params)
        val sign = ParamSigner.sign(entity, secretkey) //签名
        // The sign entry is added after the signature is computed, so it is never part of the
        // signed data.
        entity.put("sign", SignUtils.encrypt(sign)) //对签名加密
        return entity
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform): String {
        return GM99URLConstant.huaweiDeliverUrl
    }

    /**
     * Delivery parameters for a finished store purchase carry the raw purchase data and its store
     * signature, with the order id taken from developerPayload.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {

        val sdkInformation = SdkInformation.getInstance()
        val secretkey = sdkInformation.dataMap.getStringData("SECRETKEY")

        val params: Bundle = Bundle(32)
        params.putString("timeStamp", ActivityUtils.getTimeStamp())

        params.putString("purchaseData", purchaseData.originPurchaseData)

        params.putString("dataSignature", purchaseData.signature)


        params.putString("orderId", purchaseData.developerPayload)

        // When purchaseInfo is null, only timeStamp, purchaseData, dataSignature, orderId and any
        // ext entries are sent.
        purchaseInfo?.let {
            //账户绑定的用户信息
            params.putString("loginAccount", it.loginAccount)
            // 是否需要补偿
            params.putString("isReward", it.isReward)

            params.putString("userId", it.userId)
            params.putString("serverId", it.serverId)
            params.putString("roleName", it.roleName)
            params.putString("roleId", it.roleId)
            params.putString("roleLevel", it.roleLevel)
            params.putString("productId", it.productId)
            params.putString("remark", it.remark)
            params.putString("cpOrderId", it.cpOrderId)
            params.putString("cpProductId", it.cpProductId)

            // channelsource
            params.putString("channelSource", it.channelSource)
        }

        // The merge rule matches the submit path: ext overrides earlier keys before signing.
        if (ext != null) {
            params.putAll(ext)
        }

        val entity = RequestEntity.obtain(params)
        val sign = ParamSigner.sign(entity, secretkey) //签名
        entity.put("sign", SignUtils.encrypt(sign)) //对签名加密
        return entity
    }


}
