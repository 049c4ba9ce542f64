package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.lanrato.riversdk.factory.ComponentFactory;

/** Which web view class the SDK's pages use (the flavour sets it), and making one. */
public class WebViewManager {
    private static final WebViewManager instance = new WebViewManager();
    private Class<? extends SDKWebView> webViewClass;

    public static WebViewManager getInstance() {
        return instance;
    }

    public void setWebViewClass(Class<? extends SDKWebView> webViewClass) {
        this.webViewClass = webViewClass;
    }

    /** An instance of className (else the set class) made through ComponentFactory, else a plain SDKWebView. */
    public SDKWebView createWebView(String className, MutableContextWrapper context, ProgressBar progressBar) {
        if (className == null && webViewClass != null) {
            className = webViewClass.getName();
        }
        Object view = ComponentFactory.createInstance(className, new Class<?>[]{MutableContextWrapper.class, ProgressBar.class, Dialog.class},
                new Object[]{context, progressBar, null});
        return view instanceof SDKWebView ? (SDKWebView) view : new SDKWebView(context, progressBar, null);
    }
}
