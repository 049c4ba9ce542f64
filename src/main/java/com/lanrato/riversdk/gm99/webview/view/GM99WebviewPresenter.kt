/*
 * Links web view lifecycle to operation tracking: on creation it gives WebOperationTrackManager
 * the SDK base URL from SdkUrlManager, and on disposal it asks that manager to report collected
 * operations.
 */
package com.lanrato.riversdk.gm99.webview.view

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.IWebViewPresenter
import com.lanrato.riversdk.internal.url.SdkUrlManager

class GM99WebviewPresenter : IWebViewPresenter {
    override fun onCreate(webView: SDKWebView) {
        WebOperationTrackManager.getInstance().setSDKBaseUrl(SdkUrlManager.getInstance().getSdkBaseUrl())
    }

    override fun onDispose(webView: SDKWebView) {
        WebOperationTrackManager.getInstance().reportOperations()
    }
}
