/*
 * Acts as the float-view presenter: it turns taps on menu entries into web pages, browser launches
 * or social actions, tracks red-point state, and sends click statistics and unread-clear requests
 * to the server. Every tap goes through onItemClick. It requires a logged-in user and a role from
 * FloatViewManager, then clears the entry's red point, reports the click and dispatches on the
 * entry's type and open mode. The deprecated getFunsList path fetches the menu from
 * floatViewSdkExecuteUrl, trims it to SHOW_MENU_ITEM_NUM entries and stores it through
 * GM99LoginDao. All server calls go through HttpRequestManager and judge success by the body's
 * result field equal to 1.
 */
package com.lanrato.riversdk.gm99.floatview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonHolder
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.floatview.FloatViewManager
import com.lanrato.riversdk.gm99.floatview.view.FloatView
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils

import java.util.ArrayList

import org.json.JSONObject

/**
 *
 * @desc 浮层中间层
 * 浮层中间层，与浮层视图通讯，用于解耦浮层视图与浮层数据
 *
 */
class FloatViewPresenter : IFloatViewPresenterWrapper() {


    /**
     * Delegates to FloatViewManager, which holds the flag; the presenter keeps no copy of it.
     */
    override fun setCloseUntilNextOpen(close: Boolean) {
        FloatViewManager.setCloseUntilNextOpen(close)
    }

    /**
     * 获取浮窗相关信息
     * @param context 你的上下文
     * @param callback 请求结果回调
     */
    @Deprecated("")
    override fun getFunsList(context: Context, callback: RequestCallback<FunctionInfo?>) {
        // Role data is read from FloatViewManager at call time. If none is set, getFunctionList
        // returns without a request, so neither this callback nor the caller's is ever invoked.
        getFunctionList(context, FloatViewManager.roleData, object : RequestCallback<JSONObject?> {
            override fun onSuccess(code: Int, entity: JSONObject?) {
                LogHelper.i(
                    TAG, "getFunsList onSuccess" +
                            " statusCode=" + code +
                            " result=" + StringUtils.toJsonString(entity)
                )
                // A success with no data object ends here without notifying the caller.
                if (entity == null) {
                    return
                }
                // Parsing, trimming and both GM99LoginDao writes share one try, so a malformed
                // body or a failing write reaches the caller as onError with code 0.
                try {
                    val functionInfo = GsonHolder.getGson()
                        .fromJson(
                            entity.toString(),
                            FunctionInfo::class.java
                        )
                    // 更新接口数据
                    handleFunctionInfo(functionInfo)
                    // 从浮窗数据中获取URL
                    GM99LoginDao.setWebFloatViewUrl(context, functionInfo.sdk_url)
                    // Stored after handleFunctionInfo has trimmed the list, so the saved copy
                    // holds at most SHOW_MENU_ITEM_NUM entries.
                    GM99LoginDao.setFloatViewFunInfo(context, functionInfo)
                    // Success is always reported with code 1 here, not with the code received
                    // above.
                    callback.onSuccess(1, functionInfo)
                } catch (e: Exception) {
                    callback.onError(0, e.localizedMessage)
                    return
                }
            }

            override fun onError(code: Int, msg: String?) {
                LogHelper.e(
                    TAG, "getFunsList onError code=" + code +
                            " msg = " + msg
                )
                // Errors and failures pass through unchanged: onError carries 10001 for transport
                // errors, and onFailure carries the server's own code.
                callback.onError(code, msg)
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) {
                LogHelper.w(
                    TAG, "getFunsList onFailure" +
                            " statusCode = " + statusCode +
                            " error msg = " + errorMsg
                )
                callback.onFailure(statusCode, errorMsg)
            }
        })
    }


    /**
     * 获取浮窗具体功能
     * @param context 你的上下文
     * @param roleData 角色信息
     * @param callback 请求结果回调
     */
    @Deprecated("")
    private fun getFunctionList(
        context: Context, roleData: RoleData?,
        callback: RequestCallback<JSONObject?>
    ) {
        if (roleData == null) {
            return
        }
        // Request fields: the role identifiers as plain keys, plus a JSON string under params
        // carrying the device brand and login account.
        val map = Bundle(8)

        // 透传参数
        val params = JSONObject()
        val sdkInformation = SdkInformation.getInstance()
        params.put("device", sdkInformation.deviceBrandName)
        val userInformation = UserInformation.getInstance()
        params.put("user", userInformation.loginAccount2)
        map.putString("params", params.toString())

        // 角色信息
        map.putString("roleId", roleData.roleId)
        map.putString("roleLevel", roleData.roleLevel)
        map.putString("serverId", roleData.serverId)
        map.putString("roleName", roleData.roleName)

        val url: String = GM99URLConstant.floatViewSdkExecuteUrl
        HttpRequestManager.getInstance()
            .request(context.applicationContext, url,
                RequestEntity.obtain(map),
                object : ResultCallback<JSONObject?> {
                    override fun callbackSuccess(result: JSONObject?) {
                        LogHelper.i(
                            TAG, "getFunctionList result = "
                                    + StringUtils.toJsonString(result)
                        )
                        // Success is decided by the body's result field, not by HTTP status.
                        // Result 1 forwards the data object with code 1; any other value forwards
                        // the body's code and msg to onFailure. A null body notifies nobody.
                        if (result != null) {
                            // 需要注意这里，是根据返回的res.result来判断返回成功/失败的
                            if (result.optInt("result") == 1) {
                                LogHelper.i(
                                    TAG, "getFunctionList callbackSuccess!"
                                )
                                callback.onSuccess(
                                    1,
                                    result.optJSONObject("data")
                                )
                            } else {
                                val msg = result.optString("msg")
                                val code = result.optInt("code")
                                LogHelper.w(
                                    TAG, "getFunctionList fail! msg = "
                                            + msg
                                )
                                callback.onFailure(code, msg)
                            }
                        }
                    }

                    override fun callbackError(msg: String?) {
                        LogHelper.e(
                            TAG, "getFunctionList callbackError"
                                    + "! msg = " + msg
                        )
                        // Transport-level errors get the fixed code 10001, which separates them
                        // from server-side failures that carry the body's code.
                        callback.onError(10001, msg)
                    }
                })
    }


    /**
     * 浮窗修改红点状态，并调用后端服务器接口同步到后端（如有需要，否则无操作）
     * @param menuFunctionInfo 待修改的浮窗信息
     */
    private fun updateRedPointState(
        activity: Activity, functionInfo: FunctionInfo?,
        menuFunctionInfo: MenuFunctionInfo?
    ) {
        if (menuFunctionInfo == null) {
            return
        }

        // Only an entry whose flag is exactly "1" is changed. The flag is set to "0" on the object
        // itself before the async server sync, so the local state clears whatever that request
        // returns. functionInfo is then saved, which keeps the change only when menuFunctionInfo
        // is one of its entries.
        if ("1" == menuFunctionInfo.haS_RED_POINT) {
            menuFunctionInfo.haS_RED_POINT = "0"
            val configId = menuFunctionInfo.functioN_CONFIG_ID
            setUnreadState(activity, configId)
            updateFunctionInfo(activity, functionInfo)
        }
    }

    /**
     * Persists the whole menu object through GM99LoginDao; a null functionInfo is passed straight
     * through.
     */
    private fun updateFunctionInfo(activity: Activity, functionInfo: FunctionInfo?) {
        // 存db
        GM99LoginDao.setFloatViewFunInfo(activity, functionInfo)
    }

    /**
     * 打开浏览器
     * @param activity Activity
     * @param bundle 页面参数
     */
    fun openBrowser(activity: Activity, bundle: Bundle) {
        LogHelper.i(TAG, "openBrowser")
        // Opens with the FLOATVIEW_MENU web type; the bundle carries the url and role fields built
        // in onItemClick.
        GM99WebViewUtils.openBrowser(
            activity, WebViewUtil.WebType.FLOATVIEW_MENU
            , bundle
        )
    }

    /**
     * 打开内嵌webview
     * @param activity Activity
     * @param bundle 页面参数
     * @param callback 页面显示/关闭回调
     */
    fun openWebview(
        activity: Activity, bundle: Bundle,
        callback: ShowViewCallback
    ) {
        // The callback is registered under the WEBVIEW type before the page opens, so its show and
        // dismiss events can reach it. onItemClick uses them to hide the float view and restore
        // it.
        SDKCallbackInstance.getInstance().registerCallback(
            SDKCallbackInstance.SDKCallbackType.WEBVIEW,
            callback
        )
        GM99WebViewUtils.openWebViewWithSession(
            activity, WebViewUtil.WebType.FLOATVIEW_MENU
            , bundle
        )
    }

    private fun facebookShare(
        activity: Activity, roleData: RoleData,
        contentUrl: String?
    ) {
        // Share clicks are reported with ext "3": type "1" when the share starts, and type "2"
        // only after the share manager reports success. Errors and failures are only logged.
        statisticClick(activity, "3", "", "1")
        GM99SocialShareManager.facebookShare(
            activity, roleData.roleId, roleData.roleName, roleData.roleLevel,
            roleData.serverId, contentUrl, true, object : RequestCallback<JSONObject?> {
                override fun onError(code: Int, msg: String?) {
                    LogHelper.e(
                        TAG, "getShareReward onError" +
                                " code=" + code +
                                " msg=" + msg
                    )
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                    LogHelper.w(
                        TAG, "getShareReward onFailure" +
                                " errorMsg=" + errorMsg
                    )
                }

                override fun onSuccess(statusCode: Int, result: JSONObject?) {
                    LogHelper.i(
                        TAG, "getShareReward onSuccess" +
                                " code=" + statusCode +
                                " result=" + StringUtils.toJsonString(result)
                    )
                    statisticClick(activity, "3", "", "2")
                }
            })
    }

    private fun openFBSocialCenter(activity: Activity, roleData: RoleData) {
        // Role fields are passed one by one; no statistic is sent here beyond the one already made
        // in onItemClick.
        GM99SocialShareManager.openFBSocialCenter(
            activity, roleData.roleId, roleData.roleName,
            roleData.roleLevel, roleData.serverId
        )
    }

    /**
     * 浮窗子视图点击事件接收
     * @param menuFunctionInfo 被点击的浮窗信息
     * @return boolean 处理成功为true，失败为false
     */
    override fun onItemClick(activity: Activity, view: FloatView,
                             functionInfo: FunctionInfo?, menuFunctionInfo: MenuFunctionInfo?): Boolean {
        LogHelper.i(TAG, "onClick functionInfo=" + StringUtils.toJsonString(menuFunctionInfo))

        // 检查登录信息
        val userInformation = UserInformation.getInstance()
        // Both guards return false with a toast before anything else happens. No red point is
        // cleared and no click is reported for a logged-out user or one without a chosen role.
        if (!userInformation.isLoggedIn) {
            ToastUtil.toastByResName(
                activity,
                "a1_toast_login_info"
            )
            return false
        }

        // 检查角色信息
        val roleData = FloatViewManager.roleData
        if (roleData == null) {
            ToastUtil.toastByResName(
                activity,
                "a1_toast_choose_role_info"
            )
            return false
        }

        // 红点状态处理
        updateRedPointState(activity, functionInfo, menuFunctionInfo)
        // 上报点击事件
        statisticClick(activity, menuFunctionInfo!!)
        // 处理跳转
        when (menuFunctionInfo.functioN_TYPE) {
            // FB_SHARE and FB_SOCIAL return before the bundle is built, so their forward link is
            // never opened as a page. Only FB_SOCIAL hides the float view first.
            FB_SHARE -> {
                facebookShare(activity, roleData, menuFunctionInfo.forwarD_LINK)
                return true
            }
            FB_SOCIAL -> {
                view.hide()
                openFBSocialCenter(activity, roleData)
                return true
            }
        }
        // USER_CENTER is only tracked here and then falls through to the normal open handling
        // below.
        if (USER_CENTER == menuFunctionInfo.functioN_TYPE) {
            // 数据监控上报 - 打开用户中心
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }
        // The bundle carries the entry's forward link as url, plus the role fields for the page to
        // pass along.
        val bundle = Bundle(8)
        bundle.putString("url", menuFunctionInfo.forwarD_LINK)
        // 用户信息,透传参数用
        bundle.putString("roleId", roleData.roleId)
        bundle.putString("roleName", roleData.roleName)
        bundle.putString("roleLevel", roleData.roleLevel)
        bundle.putString("serverId", roleData.serverId)

        // The open mode picks the target. "browser" launches outside; "webview" opens inside and
        // hides the float view while the page is shown, restoring it on dismiss. Any other value
        // opens nothing yet still returns true.
        if (OPEN_BROWSER == menuFunctionInfo.functioN_OPEN) {
            openBrowser(activity, bundle)
        } else if (OPEN_WEBVIEW == menuFunctionInfo.functioN_OPEN) {
            openWebview(
                activity, bundle,
                object : ShowViewCallback() {
                    override fun onViewShow() {
                        view.hide()
                    }

                    override fun onViewDismiss() {
                        view.show()
                    }
                })
        }
        return true
    }

    /**
     * 上报浮窗菜单点击
     * @param menuFunctionInfo 被点击的浮窗信息
     */
    private fun statisticClick(activity: Activity, menuFunctionInfo: MenuFunctionInfo) {
        // Menu taps are reported twice: to the collect endpoint with ext "1", name and type, and
        // to RiverDataMonitor as a custom_sdk_ui/floatview event keyed by the entry's type.
        statisticClick(activity, "1", menuFunctionInfo.functioN_NAME, menuFunctionInfo.functioN_TYPE)
        RiverDataMonitor.getInstance()
            .trackEvent(
                "custom_sdk_ui", "floatview",
                mutableMapOf("button" to menuFunctionInfo.functioN_TYPE)
            )
    }

    override fun statisticClick(
        activity: Activity, ext: String?, functionName: String?,
        functionType: String?
    ) {
        LogHelper.i(
            TAG, "statisticClick ext=" + ext +
                    " function_name=" + functionName +
                    " functionType=" + functionType
        )
        // An empty function type suppresses the server report, though the call is still logged.
        // Example: statisticClick(activity, "3", "", "1") sends ext 3, e1 1 and an empty e2.
        if (StringUtils.isNotEmpty(functionType)) {
            reportClick(activity, ext, functionName, functionType)
        }
    }

    /**
     * Reports every logo tap as not handled.
     */
    override fun onLogoClick(activity: Activity, functionInfo: FunctionInfo?): Boolean {
        return false
    }

    override fun getLogoRedPointState(functionInfo: FunctionInfo?): Boolean {
        // True when at least one menu entry has its flag set to "1"; a null info or list gives
        // false. Example: flags "0", "1", "1" give a count of 2, so the result is true.
        var redPointCount = 0
        val menuLists = functionInfo?.function_lists
        if (functionInfo != null && menuLists != null) {
            // 统计小红点数量
            val redPointInfoList = ArrayList<MenuFunctionInfo>()
            for (data in menuLists) {
                if ("1" == data.haS_RED_POINT) {
                    redPointInfoList.add(data)
                }
            }
            redPointCount = redPointInfoList.size
        }
        return redPointCount > 0
    }

    private fun getMenuInfoByTag(
        functionInfo: FunctionInfo?,
        tag: String?
    ): MenuFunctionInfo? {
        return if (StringUtils.isEmpty(tag)) {
            null
        } else functionInfo?.function_lists?.first { it.functioN_NAME == tag }
    }

    /**
     * 处理菜单数据，重点检查个数是否合法
     * @param functionInfo 待处理数据
     */
    @Deprecated("")
    private fun handleFunctionInfo(functionInfo: FunctionInfo?) {
        if (functionInfo == null) {
            return
        }

        val function_lists = functionInfo.function_lists
        if (function_lists != null) {
            // Trims in place. With 7 entries, subList(5, 7).clear() removes indices 5 and 6 and
            // leaves the first 5; lists of 5 or fewer are untouched.
            if (function_lists.size > SHOW_MENU_ITEM_NUM) {
                function_lists.subList(SHOW_MENU_ITEM_NUM, function_lists.size).clear()
            }
        }
    }

    private fun reportClick(
        context: Context, ext: String?, functionName: String?,
        functionType: String?
    ) {
        // gid is the PRODUCTID value, la the login account, id is fixed at "10", and ext, e1 and
        // e2 come from the arguments. The request is fire-and-forget: every outcome is only logged
        // and nothing returns to the caller.
        val map = Bundle(8)

        val sdkInformation = SdkInformation.getInstance()
        map.putString("gid", sdkInformation.dataMap.getStringData("PRODUCTID"))// 游戏id
        val userInformation = UserInformation.getInstance()
        map.putString("la", userInformation.loginAccount2)// 用户账号
        map.putString("id", "10")// 大类型
        map.putString("ext", ext)// 中类型
        map.putString("e1", functionType)// 小类型
        map.putString("e2", functionName)// 功能id

        val url = GM99URLConstant.collectUrl
        HttpRequestManager.getInstance()
            .request(context.applicationContext, url,
                RequestEntity.obtain(map),
                object : ResultCallback<JSONObject?> {
                    override fun callbackSuccess(result: JSONObject?) {
                        LogHelper.i(
                            TAG, "reportClick[url=" + url +
                                    "]" +
                                    " result=" + StringUtils.toJsonString(result)
                        )
                        if (result != null) {
                            // 需要注意这里，是根据返回的res.result来判断返回成功/失败的
                            if (result.optInt("result") == 1) {
                                LogHelper.i(
                                    TAG, "reportClick[url = " + url +
                                            "]" +
                                            " callbackSuccess!"
                                )
                            } else {
                                LogHelper.w(
                                    TAG, "reportClick[url = " + url + "]" +
                                            " fail! msg = " +
                                            result.optString(
                                                "msg"
                                            )
                                )
                            }
                        }
                    }

                    override fun callbackError(msg: String?) {
                        LogHelper.e(
                            TAG, "reportClick[url = " + url + "]" +
                                    " callbackError! msg = " + msg
                        )
                    }
                })
    }


    /**
     * 清除红点未读状态，调用后端服务器接口同步到后端（如有需要，否则无操作）
     * @param configId 红点数据对应的ID
     */
    private fun setUnreadState(activity: Activity, configId: String?) {

        LogHelper.i(TAG, "setUnreadState configId=$configId")

        // An empty configId skips the server call; updateRedPointState has already cleared the
        // local flag.
        if (StringUtils.isNotEmpty(configId)) {
            requestServerSetUnreadState(activity, configId)
        }
    }

    /**
     * 调用后端服务器接口同步红点信息到后端（如有需要，否则无操作）
     * @param configId 红点数据对应的ID
     */
    private fun requestServerSetUnreadState(activity: Activity, configId: String?) {
        // Uses the same endpoint as the menu fetch, distinguished by the action clear_red_point.
        // config_id travels inside the params JSON beside device and user.
        val map = Bundle(4)

        val sdkInformation = SdkInformation.getInstance()
        map.putString("game_id", sdkInformation.dataMap.getStringData("PRODUCTID"))// 游戏id

        // 透传参数
        val params = JSONObject()
        params.put("device", SdkInformation.getInstance().deviceBrandName)
        val userInformation = UserInformation.getInstance()
        params.put("user", userInformation.loginAccount2)
        params.put("config_id", configId)
        map.putString("params", params.toString())
        map.putString("action", CLEAR_RED_POINT)

        val url: String = GM99URLConstant.floatViewSdkExecuteUrl
        HttpRequestManager.getInstance()
            .request(
                activity, url,
                RequestEntity.obtain(map),
                object : ResultCallback<JSONObject?> {
                    override fun callbackSuccess(result: JSONObject?) {
                        LogHelper.i(
                            TAG, "setUnreadState[configId=" + configId + "]" +
                                    " result=" + StringUtils.toJsonString(result)
                        )
                        // As with the other requests, only a body with result 1 counts as success;
                        // either way the outcome is only logged.
                        if (result != null) {
                            // 需要注意这里，是根据返回的res.result来判断返回成功/失败的
                            if (result.optInt("result") == 1) {
                                LogHelper.i(
                                    TAG, "setUnreadState[configId=" + configId +
                                            "]" +
                                            " callbackSuccess!"
                                )
                            } else {
                                LogHelper.w(
                                    TAG, "setUnreadState[configId=" + configId + "]" +
                                            " fail! msg=" + result.optString("msg") +
                                            " code=" + result.optInt(
                                        "code"
                                    )
                                )
                            }
                        }
                    }

                    override fun callbackError(msg: String?) {
                        LogHelper.e(
                            TAG, "setUnreadState[configId = " + configId + "] callbackError!" +
                                    " msg = " + msg
                        )
                    }
                })
    }

    companion object {
        const val TAG = "FloatViewPresenter"

        /**
         * Upper bound on the menu entries kept by handleFunctionInfo.
         */
        const val SHOW_MENU_ITEM_NUM = 5

        const val HIDE_WINDOW_STR = "隐藏浮层"
        const val OPEN_WINDOW_STR = "打开浮层"

        /** 获取sdk参数  */
        const val GET_SDK_PARAM = "get_sdk_param"
        /** browser 外链导航 */
        const val OPEN_BROWSER = "browser"
        /** webview 内嵌浏览器  */
        const val OPEN_WEBVIEW = "webview"
        /** 隐藏浮窗  */
        const val HIDE_WINDOW = "hide_window"
        /** 显示浮窗  */
        const val OPEN_WINDOW = "open_window"
        /** 用户中心  */
        const val USER_CENTER = "user_center"
        /** 清除红点状态标识符  */
        const val CLEAR_RED_POINT = "clear_red_point"
        /** fb分享  */
        const val FB_SHARE = "fb_share"
        /** FB社交中心  */
        const val FB_SOCIAL = "fb_social"
    }
}
