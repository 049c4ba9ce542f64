/*
 * SDKWebViewClient variant that adds page tracking and extend-view control to the base behaviour.
 * Each finished page's URL is passed to WebOperationTrackManager. Both shouldOverrideUrlLoading
 * overloads run hideExtendView before returning the base result. The extend view is read through
 * mSDKWebView, so the owning view must call setSDKWebView first, as GM99SDKWebview does.
 */
package com.lanrato.riversdk.gm99.webview

import android.app.Dialog
import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.view.IExtendView

/**
 * @Description: GM99 version
 */

class GM99WebViewClient : SDKWebViewClient{
    constructor(context: Context, progressDialog: Dialog?) : super(context, progressDialog)
    constructor(context: Context) : this(context, null)

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        WebOperationTrackManager.getInstance().interceptUrl(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        // A null request skips the extend-view check but is still passed to the base.
        if (request != null) {
            val url = request.url.toString()
            hideExtendView(url)
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        hideExtendView(url)
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun hideExtendView(url: String) {
        val extendView: IExtendView? = mSDKWebView.getExtendView()
        if (extendView != null) {
            // url 含 bbs 时隐藏扩展视图并不再展示
            val neverShow = StringUtils.isValidUrl(url) && url.contains("bbs")
            // A valid URL containing "bbs" hides the view and sets neverShow true. Any other URL
            // sets the flag false, clearing a previous true.
            if (neverShow) {
                extendView.hide()
            }
            extendView.setNeverShow(neverShow)
        }
    }
}
