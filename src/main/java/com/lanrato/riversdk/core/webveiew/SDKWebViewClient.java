package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebViewClient;

/** The SDK web view's client; it knows its web view (and through it the extend view). */
public class SDKWebViewClient extends WebViewClient {
    protected SDKWebView mSDKWebView;

    public SDKWebViewClient(Context context, Dialog progressDialog) {
    }

    public void setSDKWebView(SDKWebView webView) {
        mSDKWebView = webView;
    }
}
