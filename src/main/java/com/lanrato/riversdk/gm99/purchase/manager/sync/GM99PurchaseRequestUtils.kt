/*
 * Builds and sends the GM99 purchase requests: creating an SDK order, querying a third-party
 * payment status, asking the server to deliver a store purchase, and fetching the user bind
 * status. The order and delivery parameter maps and URLs come from a store-specific
 * SyncPurchaseRequestProvider, which is picked by platform on first use and then cached for later
 * calls on the same instance. Each network call goes through HttpRequestManager, and the JSON
 * reply is mapped onto the RequestCallback. Transport errors become onError(10001), a reply whose
 * result is 1 becomes onSuccess(1, …), and any other result becomes onFailure(0, msg). setUserInfo
 * from the base class is called before any parameters are built from purchaseInfo.
 */
package com.lanrato.riversdk.gm99.purchase.manager.sync

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager
import com.lanrato.riversdk.purchase.base.OrderRequestUtils
import com.lanrato.riversdk.purchase.base.PurchaseErrorReporter
import com.lanrato.riversdk.purchase.base.SyncPurchaseRequestProvider

import org.json.JSONObject

/**
 * 类描述：GM99应用内计费请求工具类
 */
class GM99PurchaseRequestUtils(purchaseDao: PurchaseDao?) :
    OrderRequestUtils(purchaseDao) {
    /**
     * Cached provider, null until getRequestUtils first runs; it is shared by the deliver, submit
     * and URL methods.
     */
    private var iRequestUtils: SyncPurchaseRequestProvider? = null
    /**
     * Returns the cached provider and creates one only when none exists: HUAWEI gives
     * HWSyncPurchaseRequestUtils and every other platform gives GPSyncPurchaseRequestUtils. Once
     * the field is set, the platform argument no longer changes the result, so a first call with a
     * non-Huawei platform followed by a call with HUAWEI still returns the Google provider.
     */
    private fun getRequestUtils(platform: Platform): SyncPurchaseRequestProvider {
        LogHelper.d("GM99PurchaseRequestUtils", "getRequestUtils platform=$platform")
        if (iRequestUtils == null) {
            when (platform) {
                Platform.HUAWEI -> {
                    iRequestUtils = HWSyncPurchaseRequestUtils()
                }
                else -> {
                    iRequestUtils = GPSyncPurchaseRequestUtils()
                }
            }
        }
        // Both branches of the when assign the field, so it is set by this point.
        return iRequestUtils!!
    }

    /**
     * 设置结算参数
     *
     * @param purchaseInfo         结算参数
     * @param purchase             商店购买成功数据
     * @param ext                  拓展数据
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo,
        purchase: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GM99PurchaseRequestUtils",
            "getDeliverParams purchaseInfo=$purchaseInfo purchase=$purchase ext=$ext"
        )
        // setUserInfo runs before the provider reads purchaseInfo into the map.
        setUserInfo(purchaseInfo)
        // The provider is chosen by the store purchase's platform, not by purchaseInfo.platform.
        return getRequestUtils(purchase.platform).getDeliverParams(purchaseInfo, purchase, ext)
    }

    override fun getDeliverURL(platform: Platform): String {
        LogHelper.d("GM99PurchaseRequestUtils", "getDeliverURL platform=$platform")
        return getRequestUtils(platform).getDeliverURL(platform)
    }

    /**
     * 获取SdkOrderId
     *
     * @param activity            上下文
     * @param purchaseInfo        结算参数
     * @param purchaseProductDetails 商品详情
     * @param ext                  拓展参数
     * @param callback            回调
     */
    override fun getSDKOrderId(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        purchaseProductDetails: PurchaseProductDetails,
        ext: Bundle?,
        callback: RequestCallback<String>
    ) {
        LogHelper.d(
            "GM99PurchaseRequestUtils",
            "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " purchaseProductDetails=" + purchaseProductDetails + " ext=" + ext + " callback=" + callback
        )
        // Both the params and the URL follow purchaseInfo.platform, so the order body and the
        // submit endpoint come from the same provider.
        val params = getSubmitParams(purchaseInfo, purchaseProductDetails, ext)
        val url = getSubmitURL(purchaseInfo.platform)
        HttpRequestManager.getInstance()
            .sendRequest(activity, url, params,
                object : ResultCallback<JSONObject?> {
                    override fun callbackError(error: String) {
                        callback.onError(
                            10001,
                            error
                        )
                    }

                    // On result 1 the order id is read from data.orderId. If data is absent the id
                    // passed on is null, and if data lacks orderId, optString passes an empty
                    // string instead.
                    override fun callbackSuccess(message: JSONObject?) {
                        if (message != null) {
                            if (message.optInt("result") == 1) {
                                val data = message.optJSONObject("data")
                                val `object` = data?.optString("orderId")
                                callback.onSuccess(
                                    1,
                                    `object`
                                )
                            } else {
                                // Any result other than 1 reports the server's msg with code 0.
                                // This includes a reply with no result field, which optInt reads
                                // as 0.
                                callback.onFailure(
                                    0,
                                    message.optString("msg")
                                )
                            }
                        }
                    }
                })
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        purchaseProductDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GM99PurchaseRequestUtils",
            "getSubmitParams purchaseInfo=$purchaseInfo purchaseProductDetails=$purchaseProductDetails ext=$ext"
        )
        setUserInfo(purchaseInfo)
        return getRequestUtils(purchaseInfo.platform)
            .getSubmitParams(purchaseInfo, purchaseProductDetails, ext)
    }

    override fun getSubmitURL(platform: Platform): String {
        LogHelper.d("GM99PurchaseRequestUtils", "getSubmitURL platform=$platform")
        return getRequestUtils(platform).getSubmitURL(platform)
    }

    /**
     * 三方计费的支付状态信息
     *
     * @param activity   上下文
     * @param purchaseInfo 结算参数
     * @param callback   监听回调
     */
    override fun getThirdPaymentStatus(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: RequestCallback<JSONObject>
    ) {
        LogHelper.d(
            "GM99PurchaseRequestUtils",
            "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback"
        )
        // setUserInfo runs before any purchaseInfo field is read below.
        setUserInfo(purchaseInfo)
        val time = ActivityUtils.getTimestamp()
        val productID = SdkInformation.getInstance().dataMap
            .getStringData("PRODUCTID")
        val serverKey = SdkInformation.getInstance().dataMap
            .getStringData("SECRETKEY")
        val appName = SdkInformation.getInstance().deviceBrandName
        val loginAccount = purchaseInfo.loginAccount
        // The status query is built here rather than through the provider, so it is the same for
        // every platform. 32 is only the initial Bundle capacity.
        val paramMap = Bundle(32)
        paramMap.putString("gameId", productID)
        paramMap.putString(
            "gameCode",
            SdkInformation.getInstance().dataMap
                .getStringData("GAMECODE")
        )
        paramMap.putString("timeStamp", time)
        paramMap.putString(
            "roleLevel",
            purchaseInfo.roleLevel
        )
        paramMap.putString("roleId", purchaseInfo.roleId)
        paramMap.putString("roleName", purchaseInfo.roleName)
        paramMap.putString("serverId", purchaseInfo.serverId)
        paramMap.putString("productId", purchaseInfo.productId)
        paramMap.putString("loginAccount", loginAccount)
        paramMap.putString("tagCurrency", purchaseInfo.tagCurrency)
        paramMap.putString("tagMoney", purchaseInfo.tagMoney)
        paramMap.putString(
            "productDesc",
            purchaseInfo.productDesc
        )
        paramMap.putString("cpOrderId", purchaseInfo.cpOrderId)
        paramMap.putString(
            "cpProductId",
            purchaseInfo.cpProductId
        )
        val deviceModel = SdkInformation.getInstance().deviceModel
        // The sign input concatenates, in this order: secret key, game product id, serverId,
        // roleLevel, device brand name, device model, productId and timestamp. Changing the order
        // or any field changes the signature, and the same time value must also go into timeStamp.
        paramMap.putString(
            "sign",
            SignUtils.sign(
                serverKey + productID + purchaseInfo.serverId + purchaseInfo.roleLevel
                        + appName + deviceModel + purchaseInfo.productId + time
            )
        )
        // The URL is a fixed GM99 constant and does not depend on the platform.
        val url: String = GM99URLConstant.thridPaymentStatusUrl
        HttpRequestManager.getInstance()
            .sendRequest(activity, url, RequestEntity.obtain(paramMap),
                object : ResultCallback<JSONObject?> {
                    override fun callbackError(error: String) {
                        LogHelper.e(
                            TAG,
                            "doGetThirdPaymentStatus error :$error"
                        )
                        callback.onError(
                            10001,
                            error
                        )
                    }

                    override fun callbackSuccess(message: JSONObject?) {
                        LogHelper.i(
                            TAG,
                            "doGetThirdPaymentStatus callbackSuccess result:" + StringUtils.toJsonString(
                                message
                            )
                        )
                        if (null != message) {
                            // Result 1 passes the whole data object, possibly null, to onSuccess.
                            // Otherwise msg goes to onFailure with code 0.
                            if (message.optInt("result") == 1) {
                                val `object` = message.optJSONObject("data")
                                callback.onSuccess(1, `object`)
                            } else {
                                callback.onFailure(
                                    0,
                                    message.optString("msg")
                                )
                            }
                        }
                    }
                })
    }

    /**
     * 获取用户绑定状态
     *
     * @param activity 上下文
     * @param callback 回调
     */
    override fun getUserBindStatus(
        activity: Activity,
        callback: RequestCallback<JSONObject>
    ) {
        LogHelper.d(
            "GM99PurchaseRequestUtils",
            "getUserBindStatus activity=$activity callback=$callback"
        )
        // Delegates entirely to GM99LoginManager with the caller's callback.
        GM99LoginManager.getUserBindStatus(activity, callback)
    }

    /**
     * 服务器校验发货
     *
     * @param activity     上下文
     * @param purchaseInfo 结算参数
     * @param purchaseData 商店购买成功数据
     * @param ext          拓展数据
     * @param callback     回调
     */
    override fun requestServerDeliver(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        purchaseData: StorePurchaseData,
        ext: Bundle?,
        callback: RequestCallback<StorePurchaseData>
    ) {
        LogHelper.d(
            "GM99PurchaseRequestUtils",
            "requestServerDeliver activity=" + activity + " purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext + " callback=" + callback
        )
        // The cast requires the map returned by the provider to be mutable so that retry can be
        // added. This path always sends retry as "0".
        val params =
            getDeliverParams(purchaseInfo, purchaseData, ext) as MutableMap<String, String>
        params["retry"] = "0"
        val url = getDeliverURL(purchaseInfo.platform)
        HttpRequestManager.getInstance()
            .sendRequest(activity, url, params,
                object : ResultCallback<JSONObject?> {
                    override fun callbackError(error: String) {
                        callback.onError(
                            10001,
                            error
                        )
                    }

                    override fun callbackSuccess(message: JSONObject?) {
                        if (message != null) {
                            // On result 1 the caller gets back the same purchaseData it passed in.
                            // After onSuccess returns, the reply's data object is handed to
                            // PurchaseErrorReporter.
                            if (message.optInt("result") == 1) {
                                callback.onSuccess(1, purchaseData)
                                PurchaseErrorReporter.report(message.optJSONObject("data"))
                            } else {
                                callback.onFailure(
                                    0,
                                    message.optString("msg")
                                )
                            }
                        }
                    }
                })
    }

    /**
     * TAG is used only by the getThirdPaymentStatus logs; the other methods log with the literal
     * class name.
     */
    companion object {
        private const val TAG = "GM99PurchaseReqUtils"

        init {
            LogHelper.d("GM99PurchaseRequestUtils", "<clinit>")
        }
    }
}
