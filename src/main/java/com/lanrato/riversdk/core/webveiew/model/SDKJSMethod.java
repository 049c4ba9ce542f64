package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

/** Base of the object a page reaches by its injected name; calls the page's functions back. */
public class SDKJSMethod {
    private SDKWebView webView;

    public void setWebView(SDKWebView webView) {
        this.webView = webView;
    }

    public SDKWebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return webView == null ? null : webView.getActivity();
    }

    /** Calls the page's function jsMethodName with params as one string argument. */
    public void invokeJSMethod(String jsMethodName, String params) {
        final SDKWebView view = webView;
        if (view == null || StringUtils.isEmpty(jsMethodName)) {
            return;
        }
        final String script = jsMethodName + "(" + JSONObject.quote(params == null ? "" : params) + ")";
        ThreadUtils.getInstance().runOnMainThread(() -> view.evaluateJavascript(script, null));
    }
}
