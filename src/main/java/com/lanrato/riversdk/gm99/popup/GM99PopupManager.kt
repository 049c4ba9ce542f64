/*
 * Opens or preloads a popup's web page, with both paths first passing popupLink through
 * wrapSessionToUrl with needLogin set. openWindow turns the resulting URL into a webview intent
 * for openPopupWindow, while preloadPopupWindow loads it into the shared webview tagged
 * TAG_POPUP_WBVIEW with a GM99JSMethod bridge exposed to page scripts as sdkCtrl.
 */
package com.lanrato.riversdk.gm99.popup

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.popup.BasePopupManager
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils

object GM99PopupManager : BasePopupManager() {

    override fun openWindow(activity: Activity, popupConfig: PopupConfig) {
        val url = GM99WebViewUtils.wrapSessionToUrl(popupConfig.popupLink, needLogin = true);
        openPopupWindow(activity, GM99WebViewUtils.getOpenWebviewIntent(activity, url, null), url)
    }

    override fun preloadPopupWindow(context: Context, popupConfig: PopupConfig) {
        val url = GM99WebViewUtils.wrapSessionToUrl(popupConfig.popupLink, needLogin = true);
        val popupSDKWebView = SDKWebViewManager.getInstance().getWebView(context, "TAG_POPUP_WBVIEW")
        val jsMethod = GM99JSMethod()
        jsMethod.setWebView(popupSDKWebView)
        // The interface is added before loadUrl because a WebView only exposes injected objects to
        // pages loaded after the call.
        popupSDKWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
        popupSDKWebView.loadUrl(url)
    }

}
