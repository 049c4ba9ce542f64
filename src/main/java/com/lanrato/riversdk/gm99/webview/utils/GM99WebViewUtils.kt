package com.lanrato.riversdk.gm99.webview.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.gm99.constant.GM99SDKConstant

object GM99WebViewUtils : WebViewUtil() {
    const val TAG = "GM99WebViewUtils"

    /**
     * 打开GM99 sdk webview
     *
     * @param activity
     * @param bundle
     */
    fun openWebView(activity: Activity?, webType: WebType?, bundle: Bundle?) {
        // Builds the address from webType and bundle; the same bundle is then also passed on as
        // intent extras.
        openWebView(activity, GM99WebParamsWrapper.getUrl(webType, bundle), bundle)
    }

    /**
     * 打开GM99 sdk webview
     *
     * @param activity
     * @param url
     * @param bundle
     */
    fun openWebView(activity: Activity?, url: String?, bundle: Bundle?) {
        LogHelper.d(TAG, "openWebView activity=$activity url=$url bundle=$bundle")
        // An empty address returns here with no activity started.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!")
            return
        }
        val intent = getOpenWebviewIntent(activity, url, bundle)
        bundle?.let { intent?.putExtras(it) }
        // The activity must be non-null: only the address is checked, so a null activity throws
        // here.
        activity!!.startActivity(intent)
    }

    /**
     * 打开GM99 sdk webview
     *
     * @param activity
     * @param webType
     */
    fun openWebView(activity: Activity?, webType: WebType?) {
        openWebView(activity, webType, null)
    }

    /**
     * 打开GM99 sdk webview, 替换url中的session
     *
     * @param activity
     * @param webType
     * @param bundle
     */
    fun openWebViewWithSession(activity: Activity?, webType: WebType?, bundle: Bundle?) {
        // Same as openWebView, but the address comes from getSessionUrl instead of getUrl.
        openWebView(activity, GM99WebParamsWrapper.getSessionUrl(webType, bundle), bundle)
    }

    /**
     * 调用外部浏览器
     *
     * @param activity
     * @param webType
     */
    fun openBrowser(activity: Activity?, webType: WebType?, bundle: Bundle?) {
        openBrowser(activity, GM99WebParamsWrapper.getUrl(webType, bundle))
    }

    /**
     * 调用外部浏览器, 替换url中的session
     *
     * @param activity
     * @param webType
     * @param bundle
     */
    fun openBrowserWithSession(activity: Activity?, webType: WebType?, bundle: Bundle?) {
        openBrowser(activity, GM99WebParamsWrapper.getSessionUrl(webType, bundle))
    }

    /**
     * 生成跳转webview的intent
     *
     * @param activity
     * @param url
     */
    fun getOpenWebviewIntent(activity: Activity?, url: String?, bundle: Bundle?): Intent? {
        // Null is returned for an empty address, so callers must handle a null intent.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!")
            return null
        }
        val intent = Intent(activity, WebViewActivity::class.java)
        // These classes are named only by string, so renaming or moving any of them is not caught
        // at compile time and must be mirrored in GM99SDKConstant.
        intent.putExtra("WEBVIEW_PATH", GM99SDKConstant.WEBVIEW_PATH)
        intent.putExtra("JS_METHOD_CLASS_PATH", GM99SDKConstant.WEBVIEW_JS_METHOD_PATH)
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", GM99SDKConstant.WEBVIEW_ACTIVITY_PRESENTER_CLASS_PATH)
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra("EXTEND_VIEW_PATH", GM99SDKConstant.WEBVIEW_TOOLBAR_VIEW_PATH)

        intent.putExtra("URL", url)

        // Extras are merged after "URL", so a bundle holding its own "URL" key replaces the url
        // argument.
        bundle?.let { intent.putExtras(it) }

        return intent
    }

    /**
     * 为url拼接session参数
     */
    fun wrapSessionToUrl(url: String, needLogin: Boolean): String {
        return GM99WebParamsWrapper.wrapParamsForUrl(url, needLogin)
    }

    /**
     * 为弹窗使用的url拼接session参数
     */
    fun wrapSessionToUrlForPop(url: String): String {
        return GM99WebParamsWrapper.getSessionUrlForPopup(url)
    }
}
