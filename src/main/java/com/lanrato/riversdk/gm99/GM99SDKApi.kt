/*
 * Adapts the base SDK API to the GM99 channel, turning each game-facing call into work for GM99
 * managers. Most entry points log their arguments, check login where needed and register the
 * game's callback in SDKCallbackInstance under a type (INIT, LOGIN or WEBVIEW) before starting the
 * work that will answer it. Init builds a task graph in InitIgniterManager, and onCreate and
 * onResume add named tasks that wait for "ADPluginInitTask" from that graph. Login calls register
 * a LoginCallbackProxy under LOGIN; LoginResultCallback later takes it back out and feeds it the
 * result. Server reports fan out to enter-server, purchase, Firebase, trigger and report managers.
 */
package com.lanrato.riversdk.gm99

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lanrato.riversdk.adplugin.AdPlatformManager
import com.lanrato.riversdk.adplugin.AdPlugin
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.AppUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ThreadUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.ShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.WebViewManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.debug.DeepLinkRouter
import com.lanrato.riversdk.firebase.FirebaseDao
import com.lanrato.riversdk.gm99.enterserver.EnterServerManager
import com.lanrato.riversdk.gm99.firebase.GM99FirebaseManager
import com.lanrato.riversdk.gm99.floatview.FloatViewManager
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter
import com.lanrato.riversdk.gm99.init.ADPluginInitTask
import com.lanrato.riversdk.gm99.init.CallbackInitTask
import com.lanrato.riversdk.gm99.init.FacebookInitTask
import com.lanrato.riversdk.gm99.init.FirebaseIdTask
import com.lanrato.riversdk.gm99.init.InitSDKParamsTask
import com.lanrato.riversdk.gm99.init.OtherInitTask
import com.lanrato.riversdk.gm99.init.SDKUpdateTask
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager
import com.lanrato.riversdk.gm99.popup.GM99PopupManager
import com.lanrato.riversdk.gm99.purchase.manager.sync.GM99PurchaseBusinessImpl
import com.lanrato.riversdk.gm99.share.GM99AwardConfig
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager
import com.lanrato.riversdk.gm99.tca.GM99TCACoreManager
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview
import com.lanrato.riversdk.gm99.webview.utils.GM99WebParamsWrapper
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils
import com.lanrato.riversdk.init.BaseSDKApi
import com.lanrato.riversdk.initigniter.InitIgniterManager
import com.lanrato.riversdk.purchase.base.BasePurchaseBusiness
import com.lanrato.riversdk.purchaserecord.PurchaseRecordManager
import com.lanrato.riversdk.report.ReportManager
import com.lanrato.riversdk.task.NamedTask

import java.util.HashMap

/**
 * Stateless apart from the LOGIN, INIT and WEBVIEW callbacks it stores in SDKCallbackInstance and
 * the switch-account callback inherited from BaseSDKApi, which LoginCallbackProxy reads.
 */
class GM99SDKApi : BaseSDKApi() {

    companion object {
        private const val TAG = "GM99SDKApi"

        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }

    /**
     * Lifecycle code 1 is dispatched and the INIT callback registered before the graph starts, so
     * any init task can reach the game's callback. Most tasks get the application context, while
     * SDKUpdateTask and OtherInitTask get the activity itself.
     */
    override fun sqSDKInit(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + callback)
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(1)
        val applicationContext = activity.applicationContext
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback)
        // The resulting order is: InitSDKParamsTask first; ADPluginInitTask, SDKUpdateTask and
        // FacebookInitTask after it; OtherInitTask, CallbackInitTask and FirebaseIdTask after
        // ADPluginInitTask. Reordering a dependOn changes which task a step can rely on having
        // finished.
        val taskGraph = InitIgniterManager.getInstance().createTaskGraph()
        val initParamsTask = InitSDKParamsTask(applicationContext, this@GM99SDKApi)
        val adPluginInitTask = ADPluginInitTask(applicationContext, this@GM99SDKApi)
        val facebookInitTask = FacebookInitTask(applicationContext, this@GM99SDKApi)
        val callbackInitTask = CallbackInitTask(applicationContext, this@GM99SDKApi)
        val sdkUpdateTask = SDKUpdateTask(activity, this@GM99SDKApi)
        val otherInitTask = OtherInitTask(activity, this@GM99SDKApi)
        val firebaseIdTask = FirebaseIdTask(applicationContext, this@GM99SDKApi)
        // each added task runs after the task passed to the following dependOn
        taskGraph.addTask(initParamsTask).addTask(adPluginInitTask).dependOn(initParamsTask)
            .addTask(sdkUpdateTask).dependOn(initParamsTask)
            .addTask(otherInitTask).dependOn(adPluginInitTask)
            .addTask(facebookInitTask).dependOn(initParamsTask)
            .addTask(callbackInitTask).dependOn(adPluginInitTask)
            .addTask(firebaseIdTask).dependOn(adPluginInitTask)
            .start()
    }

    /**
     * Platform login with an explicit user type; shares the register-then-act path in login below.
     */
    override fun sqSDKPlatformLogin(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKPlatformLogin activity=" + activity + " userType=" + userType + " callback=" + callback)
        login(activity, userType, callback)
    }

    override fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + callback)
        // The proxy must be registered before the auto login starts, because LoginResultCallback
        // looks it up under LOGIN when the manager answers.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, LoginCallbackProxy(activity, callback))
        GM99LoginManager.doAutoLoginAction(activity, true, LoginResultCallback())
    }

    override fun sqSDKPresentLoginView(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback)
        // "login_start" is tracked with an empty map before the view opens. No result callback is
        // passed to presentLoginView, so the game's callback can only be reached through the proxy
        // stored in SDKCallbackInstance.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap())
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, LoginCallbackProxy(activity, callback))
        GM99LoginManager.presentLoginView(activity)
    }

    /**
     * Success and failure take different paths: only success dispatches lifecycle code 3, removes
     * the float view and overwrites the saved Firebase token with an empty string. It does all of
     * this before telling the game.
     */
    override fun sqSDKLogout(context: Context, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " callback=" + callback)
        GM99LoginManager.logout(context, object : RequestCallback<Map<String, String>> {
            public override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                LogHelper.i(TAG, "sqSDKLogout success!")
                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(3)
                FloatViewManager.destroy()
                FirebaseDao.getInstance().saveToken(context, "")
                callback.onResult(statusCode, params)
            }

            override fun onError(code: Int, msg: String) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + msg)
                // Network errors and server failures both end in the inherited errorCallback, so
                // the game sees the same shape for either.
                errorCallback(code, msg, callback)
            }

            public override fun onFailure(code: Int, errorMsg: String) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + errorMsg)
                errorCallback(code, errorMsg, callback)
            }
        })
    }

    /**
     * When logged out, the method shows a toast and returns before the WEBVIEW callback is
     * registered, so the callback is never called for that request.
     */
    override fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback)
        val userInfo = UserInformation.getInstance()
        if (!userInfo.isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
        GM99WebViewUtils.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null)
    }

    /**
     * Same login guard as the user center, but the FAQ opens in a browser session rather than the
     * in-app web view.
     */
    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback)
        val userInfo = UserInformation.getInstance()
        if (!userInfo.isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        GM99WebViewUtils.openBrowserWithSession(activity, WebViewUtil.WebType.FAQ, null)
    }

    /**
     * Online chat uses the same login guard and browser-with-session path as the FAQ, with the
     * AUTOCHAT type.
     */
    override fun sqSDKPresentOnlineChatView(activity: Activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity)
        val userInfo = UserInformation.getInstance()
        if (!userInfo.isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        GM99WebViewUtils.openBrowserWithSession(activity, WebViewUtil.WebType.AUTOCHAT, null)
    }

    /**
     * A null bundle only logs and returns; nothing is reported. Any missing key becomes an empty
     * string, so a bundle holding only serverCode still reaches handleReportServerApi with six
     * empty role fields.
     */
    override fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle)
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!")
            return
        }
        val serverCode = paramsBundle.getString("serverCode", "")
        val roleId = paramsBundle.getString("roleId", "")
        val roleName = paramsBundle.getString("roleName", "")
        val roleLevel = paramsBundle.getString("roleLevel", "")
        val vipLevel = paramsBundle.getString("vipLevel", "")
        val diamonds = paramsBundle.getString("diamonds", "")
        val castleLevel = paramsBundle.getString("castleLevel", "")
        handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel)
    }

    /**
     * The short form fills level, VIP level, diamonds and castle level with empty strings.
     */
    override fun sqSDKReportServerCode(activity: Activity, serverCode: String, roleId: String, roleName: String) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName)
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "")
    }

    /**
     * Character creation builds a four-field RoleData with "1" as its fourth value. It only goes
     * to EnterServerManager, not to the purchase, Firebase and report steps of
     * handleReportServerApi.
     */
    override fun sqSDKReportCreateCharacterCode(activity: Activity, serverId: String, roleId: String, roleName: String) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName)
        val roleData = RoleData(serverId, roleId, roleName, "1")
        EnterServerManager.reportCreateCharacter(activity, roleData)
    }

    /**
     * The fourth argument to openFBSocialCenter is always an empty string here; the server id goes
     * last.
     */
    override fun sqSDKPresentFacebookSocialCenter(activity: Activity, serverId: String, roleId: String, roleName: String) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName)
        val userInfo = UserInformation.getInstance()
        if (!userInfo.isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        GM99SocialShareManager.openFBSocialCenter(activity, roleId, roleName, "", serverId)
    }

    /**
     * Unlike the user center, there is no login check here; the WEBVIEW callback is registered and
     * the raw URL is wrapped into web params before opening.
     */
    public override fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback)
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
        GM99WebViewUtils.openWebView(activity, GM99WebParamsWrapper.wrapParamsForUrl(url), null)
    }

    public override fun sqSDKShareToSocialAPP(
        activity: Activity,
        socialType: SocialType,
        awardId: String,
        imgUri: Uri?,
        serverId: String,
        roleId: String,
        roleName: String,
        callback: SDKCallback
    ) {
        LogHelper.d(
            TAG,
            "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType +
                " awardId=" + awardId + " imgUri=" + imgUri + " serverId=" + serverId +
                " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback
        )
        // A new ShareAwardInfo and GM99AwardConfig are built per call. The callback goes straight
        // to ShareManager and is not stored in SDKCallbackInstance.
        val shareInfo = ShareAwardInfo(serverId, roleId, roleName, awardId)
        ShareManager.getInstance().shareToSocialApp(
            activity,
            GM99AwardConfig(),
            shareInfo,
            socialType,
            imgUri,
            callback
        )
    }

    override fun sqSDKTrackGameEvent(eventType: String, eventName: String, eventValue: String) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + eventName + " eventValue=" + eventValue)
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType=$eventType,eventName=$eventName,eventValue=$eventValue")
        // Tracking runs on the calling thread. The review check and event popup are posted through
        // ThreadUtils and read the current activity only when the runnable runs, which may be a
        // different activity from the one current at the call.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
        ThreadUtils.getInstance().post(Runnable {
            val activity = RiverSDKApplicationProxy.getCurrentActivity()
            GameReviewManager.getInstance().checkShowReviewDialog(activity, eventName, eventValue)
            GM99PopupManager.popupWindowByEvent(activity, eventName)
        })
    }

    /**
     * Two gates must pass: the user must be logged in and GM99LoginDao must return a non-empty
     * URL. If the URL is empty, nothing opens and no click statistic is sent.
     */
    override fun sqSDKOpenWebFloatView(activity: Activity, serverId: String, roleId: String, roleName: String) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName)
        val userInfo = UserInformation.getInstance()
        if (!userInfo.isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return
        }
        val url = GM99LoginDao.getWebFloatViewUrl(activity)
        LogHelper.i(TAG, "sqSDKOpenWebFloatView url = $url")
        if (StringUtils.isNotEmpty(url)) {
            val module = "1"
            val zoneId = "打开浮层"
            val eventPage = "open_window"
            // The click statistic is recorded before the web view opens, with fixed module, zone
            // and page values.
            FloatViewPresenter().statisticClick(activity, module, zoneId, eventPage)
            val type = WebViewUtil.WebType.FLOATVIEW_MENU
            // The capacity of 4 matches the four keys put below, which the FLOATVIEW_MENU web view
            // reads from the bundle.
            val data = Bundle(4)
            data.putString("url", url)
            data.putString("roleId", roleId)
            data.putString("serverId", serverId)
            data.putString("roleName", roleName)
            GM99WebViewUtils.openWebView(activity, type, data)
        }
    }

    override fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback)
        // The attribution callback is replaced on each call. Success is forwarded unchanged, and
        // failure and error both go through errorCallback.
        AdPlatformManager.getInstance().setAttributionCallback(object : RequestCallback<Map<String, String>> {
            public override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                callback.onResult(statusCode, params)
            }

            public override fun onFailure(code: Int, errorMsg: String) {
                errorCallback(code, errorMsg, callback)
            }

            public override fun onError(code: Int, errorMsg: String) {
                errorCallback(code, errorMsg, callback)
            }
        })
    }

    /**
     * super runs first; then the float view is torn down and the login manager is disposed with
     * the application context.
     */
    override fun onDestroy(activity: Activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity)
        super.onDestroy(activity)
        FloatViewManager.destroy()
        GM99LoginManager.dispose(activity.applicationContext)
    }

    /**
     * The context, application and intent are captured here because execute runs later, once
     * ADPluginInitTask has finished. The web view class is set synchronously, so it is in place
     * before that deferred task runs.
     */
    override fun onCreate(activity: Activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity)
        val applicationContext = activity.applicationContext
        val application = activity.application
        val intent = activity.intent
        InitIgniterManager.getInstance().createTaskGraph().addTask(object : NamedTask("GM99SDKOnCreate") {
            override fun execute() {
                LogHelper.i(TAG, "the app keyhash: " + AppUtils.getKeyHash(applicationContext))
                GM99FirebaseManager.onCreate(applicationContext, intent)
                DeepLinkRouter.route(applicationContext, intent)
                // wait up to 3 x 500 ms for a usable current activity
                var activity = RiverSDKApplicationProxy.getCurrentActivity()
                // With count 3 and 500 ms per try, the wait is at most about 1.5 s. count drops
                // even when the sleep is interrupted, so the loop still ends after three passes.
                var count = 3
                while (!ActivityUtils.isActivityValid(activity) && count > 0) {
                    try {
                        Thread.sleep(500)
                        activity = RiverSDKApplicationProxy.getCurrentActivity()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    count--
                }
                // AdPlugin receives whatever the last lookup returned, even if it is still not a
                // valid activity after the three tries.
                AdPlugin.getInstance().onAppLaunch(activity)
                AdPlugin.getInstance().onApplicationCreate(application)
            }
        }).dependOnTaskName("ADPluginInitTask").start()
        WebViewManager.getInstance().setWebViewClass(GM99SDKWebview::class.java)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent)
        super.onNewIntent(activity, intent)
        GM99FirebaseManager.onNewIntent(activity, intent)
    }

    /**
     * Only the AdPlugin, SdkInformation, UserInformation and log work waits for ADPluginInitTask.
     * ReportManager and FloatViewManager are resumed at once on the calling thread, so they can
     * run before that deferred task.
     */
    override fun onResume(activity: Activity) {
        LogHelper.d(TAG, "onResume activity=" + activity)
        val applicationContext = activity.applicationContext
        InitIgniterManager.getInstance().createTaskGraph().addTask(object : NamedTask("GM99SDKOnResume") {
            override fun execute() {
                AdPlugin.getInstance().onResume(activity)
                // initOnce is given the config class by its fully qualified name. Running it on
                // every resume relies on the once semantics its name gives.
                SdkInformation.getInstance().initOnce(applicationContext, "com.lanrato.riversdk.core.config.SDKConfig")
                UserInformation.getInstance().init(applicationContext)
                LogHelper.resumePrint(activity.applicationContext)
            }
        }).dependOnTaskName("ADPluginInitTask").start()
        ReportManager.getInstance().onResume(activity)
        FloatViewManager.onResume(activity)
    }

    /**
     * Only the float view reacts to stop; no other manager here is told.
     */
    override fun onStop(activity: Activity) {
        LogHelper.d(TAG, "onStop activity=" + activity)
        FloatViewManager.onStop(activity)
    }

    /**
     * The steps run in a fixed order: enter-server report, lifecycle code 4, purchase record sync,
     * Firebase, Google pre-register reward, TCA trigger update with 2 and null, then the server
     * info report. All of them share the same RoleData.
     */
    private fun handleReportServerApi(
        activity: Activity, serverCode: String, roleId: String, roleName: String,
        roleLevel: String, vipLevel: String, diamonds: String, castleLevel: String
    ) {
        LogHelper.d(
            TAG, "handleReportServerApi activity=" + activity + " serverCode=" + serverCode +
                " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel +
                " vipLevel=" + vipLevel + " diamonds=" + diamonds + " castleLevel=" + castleLevel
        )
        val roleData = RoleData(
            serverCode, roleId, roleName, roleLevel, vipLevel,
            diamonds, castleLevel
        )
        EnterServerManager.reportServerCodeAndRoleInfo(activity, roleData)
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(4)
        PurchaseRecordManager.getInstance().syncRecords(activity)
        GM99FirebaseManager.onReportServerCode(activity, roleData)
        // Google预注册奖励
        getPurchaseBusiness().getGooglePreRegisterRewardIfNeed(
            activity,
            serverCode,
            roleId,
            roleName,
            createPurchaseBusiness("1")
        )
        GM99TCACoreManager.updateTriggers(
            activity.applicationContext,
            2, roleData, null
        )
        ReportManager.getInstance().reportServerInfo(activity.applicationContext, roleData)
    }

    /**
     * super runs before the login manager, which gets every result and its request code so login
     * flows it started can read their outcome.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data)
        super.onActivityResult(activity, requestCode, resultCode, data)
        GM99LoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * The mode is only logged; every mode yields a new GM99PurchaseBusinessImpl.
     */
    override fun createPurchaseBusiness(purchaseMode: String): BasePurchaseBusiness {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode=$purchaseMode")
        return GM99PurchaseBusinessImpl()
    }

    /**
     * The color is resolved by resource name at run time, so the theme color comes from the app's
     * "a1_purchase_error_dialog_theme_color" resource.
     */
    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=$context")
        return context.resources.getColor(
            ResourceUtils.getColorId(
                context,
                "a1_purchase_error_dialog_theme_color"
            )
        )
    }

    /**
     * The registration must come before doLoginAction, for the same reason as in sqSDKAutoLogin.
     */
    private fun login(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d(TAG, "login activity=" + activity + " userType=" + userType + " callback=" + callback)
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, LoginCallbackProxy(activity, callback))
        GM99LoginManager.doLoginAction(activity, true, userType, LoginResultCallback())
    }

    /**
     * Wraps the game's login callback. The game hears the result first (a login to another account
     * than the one logged in when it asked is an account switch: that goes to the switch-account
     * callback, if set, with isLogout "1"), then the ban dialog check runs for every code. The
     * welcome toast, Firebase work and lifecycle code 2 follow only for code 1.
     */
    private inner class LoginCallbackProxy(val activity: Activity, val realCallback: SDKCallback) : SDKCallback() {
        /**
         * This is read once, when the proxy is built at the start of a login call, so it holds the
         * account that was logged in before this login. Example: logged in as "A", a code 1 result
         * with userId "B" and a switch callback set sends the result to the switch callback, and
         * realCallback is not called. When logged out the value is empty, so every result goes to
         * realCallback.
         */
        private val userBefore = UserInformation.getInstance().let { if (it.isLoggedIn) it.userId2 else "" }

        override fun onResult(code: Int, params: Map<String, String>) {
            // Copied to a local so the null check and the call below use the same value.
            val switchCallback = switchAccountCallback
            if (code == 1 && userBefore.isNotEmpty() && userBefore != params["userId"] && switchCallback != null) {
                // params + pair builds a new map, so the incoming params map itself is not
                // changed.
                switchCallback.onResult(code, params + ("isLogout" to "1"))
            } else {
                realCallback.onResult(code, params)
            }
            // The ban check runs for every code, after the game has been told, with the same
            // params it received.
            GM99LoginManager.showBanAccountDialogIfNeed(activity, params)
            if (code == 1) {
                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2)
                GM99LoginManager.showWelcomeToast(activity, params["loginAccount"]!!)
                // Firebase
                GM99FirebaseManager.uploadFirebaseTokenToServer(activity)
                GM99FirebaseManager.reportNotificationClick(activity)
                // The permission check is delayed by 1500 ms and uses the proxy's own activity,
                // not the one current when the delay ends.
                ThreadUtils.getInstance().postDelayed(Runnable {
                    GM99FirebaseManager.checkPermissionStatusInterGame(
                        this@LoginCallbackProxy.activity
                    )
                }, 1500L)
            }
        }
    }

    /**
     * Bridges GM99LoginManager results to whichever LOGIN callback is registered, normally a
     * LoginCallbackProxy, taking it out of SDKCallbackInstance before calling it.
     */
    private class LoginResultCallback : RequestCallback<Map<String, String>> {

        /**
         * Success params are passed through unchanged, so the proxy sees exactly what the login
         * manager produced.
         */
        override fun onSuccess(code: Int, params: Map<String, String>) {
            SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).onResult(code, params)
        }

        /**
         * A failure is handled exactly like an error.
         */
        override fun onFailure(code: Int, errorMsg: String?) {
            onError(code, errorMsg)
        }

        override fun onError(code: Int, errorMsg: String?) {
            // On error the callback gets a map holding only "msg", with the error text, which may
            // be null.
            SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN).onResult(code, mutableMapOf("msg" to errorMsg))
        }
    }
}
