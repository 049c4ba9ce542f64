/*
 * Caches one SDKWebView per tag for the whole process. The first request for a tag creates the
 * view, and later requests return the same view.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;

import java.util.HashMap;
import java.util.Map;

/** Web views kept by tag, e.g. a popup page loaded ahead of being shown. */
public class SDKWebViewManager {
    private static final SDKWebViewManager instance = new SDKWebViewManager();
    private final Map<String, SDKWebView> webViews = new HashMap<>();

    public static SDKWebViewManager getInstance() {
        return instance;
    }

    public synchronized SDKWebView getWebView(Context context, String tag) {
        SDKWebView webView = webViews.get(tag);
        if (webView == null) {
            // The view is built on the application context rather than the caller's activity, and
            // a null class name lets WebViewManager choose the class.
            webView = WebViewManager.getInstance().createWebView(null, new MutableContextWrapper(context.getApplicationContext()), null);
            webViews.put(tag, webView);
        }
        return webView;
    }
}
