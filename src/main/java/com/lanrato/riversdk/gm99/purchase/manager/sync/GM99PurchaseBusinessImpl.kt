/*
 * Runs the in-app purchase flow on top of BasePurchaseBusiness. purchase() saves the order and
 * asks the server for the third-party payment status. It then sends an anonymous, unbound user
 * through a bind check and an upgrade dialog; any other user either gets a payment-mode dialog or
 * goes straight to the store purchase screen. Every server call goes through the requestUtils
 * built in init, and each reply either re-enters purchase() or ends the flow through errorCallback
 * or a web page callback. State shared between calls lives in purchaseDao and in the
 * UserInformation and SdkInformation singletons.
 */
package com.lanrato.riversdk.gm99.purchase.manager.sync

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.PurchaseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.login.view.UpdateDialog
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.PurchaseResult
import com.lanrato.riversdk.core.purchase.model.SDKOrderInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils
import com.lanrato.riversdk.payment.ThirdPaymentAction
import com.lanrato.riversdk.purchase.base.BasePurchaseBusiness
import com.lanrato.riversdk.purchase.base.PurchaseErrorReporter
import com.lanrato.riversdk.purchase.base.PurchaseUtils
import org.json.JSONObject

/**
 * Store-specific purchase logic: decides which payment route an order takes and builds the
 * delivery request once the store purchase has finished.
 */
class GM99PurchaseBusinessImpl : BasePurchaseBusiness() {
    init {
        // requestUtils has to be set here because order, bind, status and delivery requests all go
        // through it; it is built around the inherited purchaseDao.
        requestUtils = GM99PurchaseRequestUtils(purchaseDao)
    }

    /**
     * 处理用户升级，跳转网页升级或弹出式升级通知
     */
    private fun handleUserUpgrade(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d("GM99PurchaseBusinessImpl", "handleUserUpgrade activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // A successful bind check restarts purchase() from the top, so the order is saved again
        // and the user type is checked again before a payment route is chosen.
        requestUtils.getUserBindStatus(activity, object: RequestCallback<JSONObject> {
            override fun onSuccess(statusCode: Int, data: JSONObject) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind success!")
                purchase(activity, purchaseInfo, callback)
            }

            override fun onError(statusCode: Int, msg: String) {
                LogHelper.e(TAG, "sqSDKInAppPurchase request user bind info fail! net error=$msg")
                // Network errors end the purchase with code 0 and a "[10001]" prefix; for example,
                // msg "timeout" is reported as "[10001]timeout".
                val errorMsg = "[10001]" + msg
                errorCallback(purchaseInfo, 0, errorMsg, callback)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                LogHelper.w(TAG, "sqSDKInAppPurchase bind failed!")
             // Only failure code 90001 opens the upgrade dialog; any other failure code ends the
             // purchase with the server's message and code 0.
             if (statusCode == 90001) {
                    showUpgradeDialog(activity, purchaseInfo, callback)
                } else {
                    errorCallback(purchaseInfo, 0, errorMsg, callback)
                }
            }
        })
    }

    override fun getSDKOrderId(activity: Activity, purchaseInfo: PurchaseInfo, productDetails: PurchaseProductDetails, ext: Bundle?, listener: PurchaseCallback<SDKOrderInfo>) {
        LogHelper.d("GM99PurchaseBusinessImpl", "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext listener=$listener")
        // The server result reaches the listener through OrderInfoCallback, which also receives
        // the purchase and product details.
        requestUtils.getSDKOrderId(activity,purchaseInfo,productDetails,ext, OrderInfoCallback(purchaseInfo,productDetails,listener))
    }

    /**
     * 升级提示框
     */
    private fun showUpgradeDialog(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d("GM99PurchaseBusinessImpl", "showUpgradeDialog activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // The cancel text also serves as the error message, both when the dialog is cancelled and
        // on the path through the upgrade web page, each time with code -1.
        val errorMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"))
        val comfirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"))
        val title = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"))
        val msg = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"))
        val confirmCallback = object : ConfirmCallback() {
            override fun onCancel() {
                errorCallback(purchaseInfo, -1, errorMsg, callback)
            }

            override fun onConfirm() {
                // The result callback is registered before the upgrade page opens, so the purchase
                // ends through the web page path instead of continuing to payment.
                setWebviewCallback(purchaseInfo, -1, errorMsg, callback)
                GM99WebViewUtils.openWebViewWithSession(activity, WebViewUtil.WebType.UPDATE, null)
            }
        }
        // The builder gathers the texts and click listener, and build() ties the dialog to this
        // activity; the title is set afterwards on the built dialog.
        val dialog = UpdateDialog.Builder().apply {
            setCancelText(errorMsg)
            setComfirmText(comfirmText)
            setContent(msg)
            setOnBtnClickListener(confirmCallback)
        }.build(activity)
        dialog.setTitle(title)
        dialog.show()


    }

    /**
     * 弹出充值方式提示框
     */
    override fun showChooseRechargeModeDialog(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d("GM99PurchaseBusinessImpl", "showChooseRechargeModeDialog activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // Each of the three choices ends this step: cancel fails the purchase, third-party opens
        // the recharge page, and Google Play opens the store screen.
        val listener = object : ThirdPaymentAction {
            override fun onCancel() {
                val errorMsg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"))
                errorCallback(purchaseInfo, -1, errorMsg, callback)
            }

            override fun onThridPayment() {
                val title = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"))
                // The callback carries code 20070 and the close text, and is registered before the
                // recharge page opens.
                setWebviewCallback(purchaseInfo, 20070, title, callback)
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
                // The argument to Bundle only sets the initial capacity; the bundle holds a single
                // entry, the serialized purchase info that is passed to the recharge page.
                Bundle(2).apply {
                    putSerializable("purchase_info", purchaseInfo)
                }.also {
                    GM99WebViewUtils.openWebViewWithSession(activity, WebViewUtil.WebType.RECHARGE, it)
                }
            }

            override fun onGooglePlayPayment() {
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
                // The order is marked with channel source "thirdPage" before the store screen
                // opens, so this route can be told apart from a direct store purchase.
                purchaseInfo.channelSource = "thirdPage"
                openPurchaseActivity(activity, purchaseInfo)
            }
        }
        val dialog = GM99ThirdPaymentDialog(activity, listener)
        dialog.show()
    }

    override fun deliver(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?,
        listener: PurchaseCallback<PurchaseResult>
    ) {
        LogHelper.d("GM99PurchaseBusinessImpl", "deliver activity=$activity purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext listener=$listener")
        // StorePurchaseCallback adapts the server's delivery reply to the PurchaseResult listener.
        requestUtils.requestServerDeliver(activity, purchaseInfo, storePurchaseData, ext, StorePurchaseCallback(listener))
    }

    override fun getDeliverParams(orderInfo: SDKOrderInfo, storePurchaseData: StorePurchaseData): Map<String, String> {
        LogHelper.d("GM99PurchaseBusinessImpl", "getDeliverParams orderInfo=$orderInfo storePurchaseData=$storePurchaseData")
        // Converting the order info and passing a null ext means both overloads build their
        // parameters through the same requestUtils path and the same reward check.
        val purchaseInfo = toPurchaseInfo(orderInfo)
        return getDeliverParams(purchaseInfo, storePurchaseData, null)
    }

    override fun getDeliverParams(purchaseInfo: PurchaseInfo, storePurchaseData: StorePurchaseData, ext: Bundle?): Map<String, String> {
        LogHelper.d("GM99PurchaseBusinessImpl", "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext")
        val deliverParams = requestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext)
        // A reward product adds isReward "2" to the map; if requestUtils returns null, nothing is
        // added and null is returned.
        if (deliverParams != null && PurchaseUtils.isRewardProduct(storePurchaseData.productId)) {
            deliverParams["isReward"] = "2"
        }
        return deliverParams
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GM99PurchaseBusinessImpl", "getPurchaseViewClassPath")
            // The view is named only by this string, so moving or renaming that class requires
            // changing the literal here.
            return "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView"
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform): String {
        LogHelper.d("GM99PurchaseBusinessImpl", "getDeliverURL platform=$platform")
        return requestUtils.getDeliverURL(platform)
    }

    override fun getThirdPaymentStatus(activity: Activity,purchaseInfo: PurchaseInfo) {
        LogHelper.d("GM99PurchaseBusinessImpl", "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo")
        // The reply is only stored as a flag in purchaseDao: true on success, false on failure or
        // error. Only network errors are also reported to PurchaseErrorReporter.
        requestUtils.getThirdPaymentStatus(activity,purchaseInfo, object :RequestCallback<JSONObject>{
            override fun onSuccess(statusCode: Int, result: JSONObject?) {
                purchaseDao.saveThirdPaymentStatus(activity,true)
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) {
                purchaseDao.saveThirdPaymentStatus(activity, false)
            }

            override fun onError(statusCode: Int, msg: String?) {
                purchaseDao.saveThirdPaymentStatus(activity, false)
                PurchaseErrorReporter.report(
                        purchaseInfo,
                        statusCode,
                        msg
                )
            }
        })
    }

    override fun contactCS(activity: Activity) {
        LogHelper.d("GM99PurchaseBusinessImpl", "contactCS activity=$activity")
        // Customer support opens as a session web page of type AUTOCHAT with no extra arguments.
        GM99WebViewUtils.openWebViewWithSession(activity, WebViewUtil.WebType.AUTOCHAT, null)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d("GM99PurchaseBusinessImpl", "purchase activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // The status request answers through callbacks, so the isThirdPaymentEnabled check below
        // uses whatever purchaseDao holds at that moment, which this request may not have updated
        // yet.
        savePurchaseInfo(activity, purchaseInfo)
        getThirdPaymentStatus(activity, purchaseInfo)
         // Both conditions must hold: an anonymous account that is already bound skips the upgrade
         // and goes to payment selection.
         if (UserInformation.getInstance().userType == UserType.ANYNOMOUS_TYPE && !UserInformation.getInstance().isBound) {
             LogHelper.i(TAG, "sqSDKInAppPurchase userType: ${UserInformation.getInstance().userType} isBind:${UserInformation.getInstance().isBound}")
            // The need-upgrade flag is stored before the bind check runs and is not cleared
            // anywhere in this class.
            purchaseDao.setNeedUpgrade(activity, true)
            handleUserUpgrade(activity, purchaseInfo, callback)
            //如果用户是未升级账号，进行rsdk账号升级
        } else {
            // If the data bundle has no publish platform entry, it defaults to "googlePlay".
            val publishPlatform = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.PublishPlatform", "googlePlay")
            val thirdPaymentEnabled = purchaseDao.isThirdPaymentEnabled(activity)
            //未禁止三方充值且（三方支付开启或非 googlePlay 渠道）时弹出充值方式选择，否则唤起gp支付
            if (!forbidThirdRecharge(purchaseInfo) && (thirdPaymentEnabled || "googlePlay" != publishPlatform)) {
                LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:$publishPlatform")
                // For example, publish platform "googlePlay" with the flag false goes to the store
                // screen; any other platform shows this dialog unless forbidThirdRecharge blocks
                // it.
                showChooseRechargeModeDialog(activity, purchaseInfo, callback)
            } else {
                openPurchaseActivity(activity, purchaseInfo)
            }
        }
    }

    companion object {
        private const val TAG = "GM99PurchaseBusinessImp"

        init {
            // Runs once, when the companion object is first initialized together with the class,
            // and logs that moment.
            LogHelper.d("GM99PurchaseBusinessImpl", "<clinit>")
        }
    }
}
