package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/** Told when a web page screen opens and when it closes. */
public interface IWebViewPresenter {
    void onCreate(SDKWebView webView);

    void onDispose(SDKWebView webView);
}
