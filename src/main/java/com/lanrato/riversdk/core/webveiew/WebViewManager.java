package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;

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
        Object view = createInstance(className, new Class<?>[]{MutableContextWrapper.class, ProgressBar.class, Dialog.class},
                new Object[]{context, progressBar, null});
        return view instanceof SDKWebView ? (SDKWebView) view : new SDKWebView(context, progressBar, null);
    }

    /**
     * factory.ComponentFactory.createInstance(className) or (className, types, params), called by
     * name: the factory belongs to the flavour built on this core. Null if it makes none.
     */
    public static Object createInstance(String className, Object... typesAndParams) {
        try {
            Class<?> factory = Class.forName("com.lanrato.riversdk.factory.ComponentFactory");
            return typesAndParams.length == 0 ? factory.getMethod("createInstance", String.class).invoke(null, className)
                    : factory.getMethod("createInstance", String.class, Class[].class, Object[].class)
                    .invoke(null, className, typesAndParams[0], typesAndParams[1]);
        } catch (ReflectiveOperationException e) {
            LogHelper.w("WebViewManager", "no " + className + ": " + e);
            return null;
        }
    }
}
