/*
 * Bridges calls from web pages to native SDK features. Each public method receives the page's
 * parameters as a JSON string, parses it and forwards the values to browser and WebView openers,
 * the popup manager, the social share manager or the tracking monitors. Replies to the page go
 * through JSMethodListener.onFinished, which receives the JS function name read from the
 * "callback" key and a result string. Most methods return silently, with only a log line, when the
 * JSON is empty or cannot be parsed, so the page gets no reply in that case. toMap and toList
 * recursively turn parsed JSON into Kotlin maps and lists before tracking data is handed on.
 */
package com.lanrato.riversdk.gm99.webview.js

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.popup.GM99PopupManager
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager
import com.lanrato.riversdk.gm99.webview.utils.GM99WebParamsWrapper
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils
import com.lanrato.riversdk.jsbridge.JSMethodCallbacks
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Presenter for the page's JS calls; it has no fields of its own, and callers pass in every
 * Activity, WebView and listener.
 */
class GM99JSPresenter : JSMethodCallbacks() {

    companion object {
        const val TAG = "GM99JSPresenter"
        /**
         * JSON key names shared by the parsing methods and by the share result object sent back to
         * the page.
         */
        const val FB_SHARE_LINK = "link"
        const val APPENDPARAMS = "appendParams"
        const val LOGINDIR = "loginDir"
        const val POSTID = "postId"
        const val CALLBACK = "callback"
        const val RESULT = "result"
        const val MSG = "msg"
        const val URL = "url"

        /**
         * Logs once, when the companion object is first initialised.
         */
        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }

    /**
     * 打开浏览器，访问某一个链接
     *
     * @param activity 用户传入的Activity
     * @param url      跳转浏览器的链接地址
     */
    fun openBrowserWithURL(activity: Activity, url: String?) {
        LogHelper.d(TAG, "openBrowserWithURL activity=" + activity + " url=" + url)
        // The url is passed through unchanged and may be null.
        WebViewUtil.openBrowser(activity, url)
    }

    /**
     * 在浏览器中打开链接访问问题自助窗口
     *
     * @param activity activity
     * @param gameId   游戏id参数
     * @param serverId 服务器id
     */
    fun openChatInBrowser(activity: Activity, gameId: String?, serverId: String?) {
        LogHelper.d(TAG, "openChatInBrowser activity=" + activity + " gameId=" + gameId
                + " serverId=" + serverId)
        val webType = WebViewUtil.WebType.AUTOCHAT
        // The capacity of 4 only sizes the Bundle up front; just two keys are stored, and null ids
        // are stored as they are.
        val bundle = Bundle(4)
        bundle.putString("serverId", serverId)
        bundle.putString("gameId", gameId)
        GM99WebViewUtils.openBrowserWithSession(activity, webType, bundle)
    }

    /**
     * 在浏览器中打开链接访问VIP人工窗口
     *
     * @param activity activity
     * @param gameId   游戏参数
     * @param serverId 服务器id
     */
    fun openVIPChatInBrowser(activity: Activity, gameId: String?, serverId: String?) {
        LogHelper.d(TAG, "openVIPChatInBrowser activity=" + activity + " gameId=" + gameId
                + " serverId=" + serverId)
        // Same flow as openChatInBrowser; only the web type differs.
        val webType = WebViewUtil.WebType.CHATVIP
        val bundle = Bundle(4)
        bundle.putString("serverId", serverId)
        bundle.putString("gameId", gameId)
        GM99WebViewUtils.openBrowserWithSession(activity, webType, bundle)
    }

    /**
     * 打开FAQ
     *
     * @param activity activity
     */
    fun openFaqInBrowser(activity: Activity) {//Faq
        LogHelper.d(TAG, "openFaqInBrowser activity=$activity")
        // No extra parameters are passed, so the bundle is null.
        GM99WebViewUtils.openBrowserWithSession(activity, WebViewUtil.WebType.FAQ, null)
    }

    /**
     * 打开链接，跳转浏览器或跳转游戏内的webview界面
     *
     * @param activity   用户传入的Activity
     * @param jsonParams 链接地址参数
     * @param useBrowser 是否跳转到浏览器 true ：是false： 否
     */
    fun openLink(activity: Activity, jsonParams: String?,
                 useBrowser: Boolean) {
        LogHelper.d(TAG, "openLink activity=" + activity + " jsonParams="
                + jsonParams + " useBrowser=" + (if (useBrowser) 1 else 0))
        // An empty parameter string opens nothing.
        if (StringUtils.isEmpty(jsonParams)) {
            return
        }
        var params: JSONObject? = null
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            // The log text says openBrowser, but this is the failure path of openLink.
            LogHelper.e(TAG, "openBrowser Exception = $e")
            return
        }
        // optString gives an empty string when "url" is missing, and the link is still opened with
        // it.
        var urlStr = params!!.optString(URL)
        // The two flags are applied in order. With {"appendParams":1,"loginDir":1}, the URL is
        // first wrapped with parameters and that wrapped URL is then turned into a session URL.
        if (params.optInt(APPENDPARAMS, 0) == 1) {
            urlStr = GM99WebParamsWrapper.wrapParamsForUrl(urlStr, false)
        }
        if (params.optInt(LOGINDIR, 0) == 1) {
            urlStr = GM99WebParamsWrapper.getSessionUrl(urlStr)
        }
        if (useBrowser) {
            WebViewUtil.openBrowser(activity, urlStr)
        } else {
            GM99WebViewUtils.openWebView(activity, urlStr, null)
        }
    }

    /**
     * 通知弹窗管理器弹窗结束
     *
     * @param activity
     * @param webView
     */
    fun onPopupWindowFinished(activity: Activity, webView: SDKWebView?) {
        LogHelper.d(TAG, "onPopupWindowFinished activity=" + activity + " webView="
                + webView)
        // A null WebView is ignored, so the popup manager is not told that the popup finished.
        if (webView != null) {
            GM99PopupManager.onPopupWindowFinished(activity, webView)
        }
    }

    /**
     * 通知SDK visit 接口返回的数据
     *
     * @param jsonParams
     */
    fun notifyVisit(jsonParams: String?) {
        LogHelper.d(TAG, "notifyVisit jsonParams=$jsonParams")
        // The raw string goes to the popup manager without being parsed here.
        GM99PopupManager.notifyVisit(jsonParams)
    }

    /**
     * 推送弹窗界面信息
     *
     * @param activity
     * @param callback
     */
    fun initPopupInfo(activity: Activity?, jsonParams: String?,
                      callback: JSMethodCallbacks.JSMethodListener) {
        LogHelper.d(TAG, "initPopupInfo activity=" + activity + " jsonParams="
                + jsonParams + " callback=" + callback)
        // On empty or bad JSON the callback is never invoked, so the page waits with no answer.
        if (StringUtils.isEmpty(jsonParams)) {
            return
        }
        var params: JSONObject? = null
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            LogHelper.e(TAG, "initPopupInfo Exception = $e")
            return
        }
        // When "callback" is missing, this is an empty string, and onFinished is still called with
        // it.
        val jsMethodName = params!!.optString(CALLBACK)
        // The reply holds the popup manager's current config, not anything from the request.
        val jsParams = GM99PopupManager.deliverPopupConfig()
        LogHelper.d(TAG, "initPopupInfo callback js params = $jsParams")
        callback.onFinished(jsMethodName, jsParams)
    }

    /**
     * 隐藏界面
     *
     * @param activity
     * @param jsonParams
     */
    fun hideWindowWithinDays(activity: Activity?, jsonParams: String?) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=" + activity
                + " jsonParams=" + jsonParams)
        if (StringUtils.isEmpty(jsonParams)) {
            return
        }
        var params: JSONObject? = null
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            LogHelper.e(TAG, "hideWindowWithinDays Exception = $e")
            return
        }
        // optInt defaults to 0, so a missing "checked" means unchecked and a missing "days" means
        // an interval of 0.
        val checkState = params!!.optInt("checked")
        val interval = params.optInt("days")
        val popupWindowIds = params
                .optString("popupIds")
        val popupEvent = params.optString("popupEvent")
        GM99PopupManager.setHide(activity, checkState == 1,
                interval, popupWindowIds, popupEvent)
    }

    /**
     * Facebook 分享功能入口，负责激活Fb分享界面
     *
     * @param activity   用户传入的Activity
     * @param jsonParams 分享内容参数
     * @param callback   分享结果回调
     */
    fun fbShare(activity: Activity, jsonParams: String?,
                callback: JSMethodCallbacks.JSMethodListener) {
        LogHelper.d(TAG, "fbShare activity=" + activity + " jsonParams="
                + jsonParams + " callback=" + callback)
        LogHelper.i(TAG, "fbShare params = $jsonParams?")
        if (StringUtils.isEmpty(jsonParams)) {
            return
        }
        var params: JSONObject? = null
        try {
            params = JSONObject(jsonParams)
        } catch (e: Exception) {
            LogHelper.e(TAG, "fbShare Exception = $e")
            return
        }
        val callbackMethod = params!!.optString(CALLBACK)
        // The share URL comes from the "link" key. If it is missing it is empty, and facebookShare
        // then stops without sharing.
        val contentUrl = params.optString(FB_SHARE_LINK)
        facebookShare(activity, contentUrl, callbackMethod, callback)
    }

    /**
     * 上报第三方支付结果
     *
     * @param jsonParams json字符串内容
     */
    fun changeStoreStatus(jsonParams: String?) {
        LogHelper.d(TAG, "changeStoreStatus jsonParams=$jsonParams")
        // The raw string is forwarded to the operation tracker without any check.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }

    /**
     * 记录页面操作
     *
     * @param jsonParams json字符串内容
     */
    fun pushOpStack(jsonParams: String?) {
        LogHelper.d(TAG, "pushOpStack jsonParams=$jsonParams")
        LogHelper.i("GM99JSMethod", "pushOpStack=$jsonParams")
        // The raw operation string is recorded as given.
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    /**
     * 上报WebView页面触发的Event
     *
     * @param jsonParams json字符串参数
     */
    fun trackEvent(jsonParams: String?) {
        LogHelper.d(TAG, "trackEvent jsonParams=$jsonParams")
        try {
            // A parse failure, or a value of the wrong type in the casts below, throws; the catch
            // only prints the stack, so the event is dropped.
            val params = toMap(JSONObject(jsonParams))
            val eventName = params!!["eventName"] as String?
            val eventKey = params["eventKey"] as String?
            val eventValue = params["eventValue"] as Map<String, Any>?
            RiverDataMonitor.getInstance().trackEvent(eventName,
                    eventKey, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * WebView页面通用页面加载时，需要发送上报/日志监测数据
     *
     * @param jsonParams json字符串参数
     */
    fun trackLoadTime(jsonParams: String?, webView: SDKWebView?) {
        LogHelper.d(TAG, "trackLoadTime jsonParams=$jsonParams webView=$webView")
        LogHelper.i("GM99JSMethod", "trackLoadTime params = $jsonParams")
        try {
            val params = toMap(JSONObject(jsonParams))
            // The URL is filled in only when the page left out "url". For example,
            // {"loadTime":120} sent from a WebView gains "url" set to that WebView's current
            // address before it is reported.
            if (params!![URL] == null && webView != null) {
                val url = webView.url
                if (url != null) {
                    params[URL] = url
                }
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * FB分享功能
     *
     * @param activity    用户传进的Activity
     * @param contentUrl  分享的网址链接
     * @param callbackMethod 分享后的回调内容
     * @param callback    分享结果
     */
    private fun facebookShare(activity: Activity, contentUrl: String,
                              callbackMethod: String?, callback: JSMethodCallbacks.JSMethodListener) {
        LogHelper.d(TAG, "facebookShare activity=" + activity + " contentUrl="
                + contentUrl + " callbackMethod=" + callbackMethod + " callback="
                + callback)
        LogHelper.i(TAG, "facebookShare contentUrl=$contentUrl callbackMethod=$callbackMethod")
        // An empty link means no share and no reply to the page.
        if (StringUtils.isEmpty(contentUrl)) {
            LogHelper.e(TAG, "facebookShare the contentUrl is empty!")
            return
        }
        // The other text arguments are sent as empty strings; only the content URL comes from the
        // page.
        GM99SocialShareManager.facebookShare(activity, "", "", "", "", contentUrl,
                false, object : RequestCallback<JSONObject?> {

            override fun onSuccess(statusCode: Int, params: JSONObject?) {
                val postId = params!!.optString(POSTID)
                LogHelper.i(TAG, "facebookShare onSuccess postId=$postId")
                // Success replies with code "1", the localised "a1_sdk_share_success" text and the
                // post id returned by the share.
                shareCallback2JS(
                        activity, "1", activity.getString(ResourceUtils.getStringId(
                        activity, "a1_sdk_share_success")), postId, callbackMethod,
                        callback)
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                // Errors reply with code "0", the error message and an empty post id.
                shareCallback2JS(activity, "0", errorMsg, "", callbackMethod, callback)
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                // Failures take the same path as errors, so the page sees both as code "0".
                onError(errorCode, errorMsg)
            }
        })
    }


    /**
     * 分享后的消息整理发送给前端
     *
     * @param activity   用户传进的Activity
     * @param code       分享结果的编码
     * @param msg        分享后的消息
     * @param postId     postId
     * @param jsMethodName 分享后的回调内容
     * @param callback   分享结果
     */
    private fun shareCallback2JS(activity: Activity, code: String, msg: String?,
                                 postId: String?, jsMethodName: String?, callback: JSMethodCallbacks.JSMethodListener) {
        LogHelper.d(TAG, "shareCallback2JS activity=" + activity + " code=" + code
                + " msg=" + msg + " postId=" + postId + " jsMethodName="
                + jsMethodName + " callback=" + callback)
        // The message is shown to the user as a toast before the page is told.
        ToastUtil.toastByData(activity, msg)
        // The reply looks like {"result":"1","postId":"…","msg":"…"}. With org.json, putting a
        // null value removes the key, so a null postId or msg is left out.
        val resultJson = JSONObject()
        resultJson.put(RESULT, code)
        resultJson.put(POSTID, postId)
        resultJson.put(MSG, msg)
        // The reply goes to the JS function the page named; that name may be null or empty.
        callback.onFinished(jsMethodName, resultJson.toString())
    }

    /**
     * Json转List对象
     *
     * @param jsonArray 需要转换的JsonArray
     * @return 转化后的List对象
     */
    private fun toList(jsonArray: JSONArray): List<Any?> {
        LogHelper.d(TAG, "toList jsonArray=$jsonArray")
        // Nested arrays and objects are converted recursively, while numbers, strings and booleans
        // are kept as they are. JSONObject.NULL stays as that sentinel object, not Kotlin null.
        val list = ArrayList<Any?>()
        val size = jsonArray.length()
        for (i in 0 until size) {
            var value = jsonArray[i]
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            }
            list.add(value)
        }
        return list
    }

    /**
     * Json转Map
     *
     * @param jsonObject 需要转换JsonObject对象
     * @return 转化后的Map
     */
    private fun toMap(jsonObject: JSONObject): MutableMap<String, Any?> {
        LogHelper.d(TAG, "toMap jsonObject=$jsonObject")
        // LinkedHashMap keeps the keys in the order the JSONObject iterates them.
        val map: MutableMap<String, Any?> = LinkedHashMap()
        val keysItr = jsonObject.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            // Each value is converted in the same way as in toList, so a nested value such as
            // {"a":[{"b":1}]} becomes a map holding a list of maps.
            var value = jsonObject[key]
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            }
            // The map is mutable so that trackLoadTime can add "url" to it afterwards.
            map[key] = value
        }
        return map
    }

}
