/*
 * Builds a web page screen from intent extras. It creates the web view through WebViewManager, may
 * inject a JavaScript bridge, attaches a presenter, stacks the web view, a bottom progress bar and
 * an extend view in a FrameLayout, and then loads the URL. Each lifecycle callback goes to the
 * extend view when one was built, and pause and resume also reach the web view. onViewShow fires
 * just before the load, and during teardown the WEBVIEW slot is cleared.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.model.IWebViewPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;
import com.lanrato.riversdk.factory.ComponentFactory;

/**
 * The SDK's web page screen. Its extras name the classes it is built of (web view, bridge object
 * and its name, presenter, extend view) and the URL. The WEBVIEW callback hears show and dismiss.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private SDKWebView webView;
    private IExtendView extendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        LogHelper.d(TAG, "onCreate url=" + url);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A null WEBVIEW_PATH extra lets WebViewManager fall back to its configured class or to a
        // plain SDKWebView. The progress bar is handed in so that the chrome client drives it.
        webView = WebViewManager.getInstance().createWebView(intent.getStringExtra("WEBVIEW_PATH"), new MutableContextWrapper(this), progressBar);
        Object jsMethod = ComponentFactory.createInstance(intent.getStringExtra("JS_METHOD_CLASS_PATH"));
        String injectName = intent.getStringExtra("INJECT_OBJECT_NAME");
        // The bridge is injected only when the class is an SDKJSMethod and a name is given. The
        // web view is set first so that invokeJSMethod can reach the page.
        if (jsMethod instanceof SDKJSMethod && injectName != null) {
            ((SDKJSMethod) jsMethod).setWebView(webView);
            webView.addJavascriptInterface(jsMethod, injectName);
        }
        Object presenter = ComponentFactory.createInstance(intent.getStringExtra("ACTIVITY_PRESENTER_CLASS_PATH"));
        if (presenter instanceof IWebViewPresenter) {
            // Assigned through the protected field, which this activity can reach because it is in
            // the same package.
            webView.mPresenter = (IWebViewPresenter) presenter;
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view so it draws on top, and pinned to the bottom edge.
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The extend view class needs an (Activity, SDKWebView) constructor. The view is added
        // last, above both, and gets onCreate and show before the content view is set.
        Object view = ComponentFactory.createInstance(intent.getStringExtra("EXTEND_VIEW_PATH"),
                new Class<?>[]{Activity.class, SDKWebView.class}, new Object[]{this, webView});
        if (view instanceof IExtendView) {
            extendView = (IExtendView) view;
            webView.setExtendView(extendView);
            root.addView(extendView);
            extendView.onCreate(this);
            extendView.show();
        }
        setContentView(root);
        // The presenter's onCreate runs after setContentView but before the URL loads.
        if (webView.mPresenter != null) {
            webView.mPresenter.onCreate(webView);
        }
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback instanceof ShowViewCallback) {
            ((ShowViewCallback) callback).onViewShow();
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (extendView != null) extendView.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (extendView != null) extendView.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (extendView != null) extendView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        if (extendView != null) extendView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (extendView != null) extendView.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extendView != null) extendView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The extend view and the presenter are told before webView.destroy(), so they can still
        // use the web view.
        if (extendView != null) extendView.onDestroy(this);
        if (webView.mPresenter != null) {
            webView.mPresenter.onDispose(webView);
        }
        webView.destroy();
        BaseCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback instanceof ShowViewCallback) {
            // Unregistering before onViewDismiss means a callback registered during onViewDismiss
            // survives this teardown.
            SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
            ((ShowViewCallback) callback).onViewDismiss();
        }
        super.onDestroy();
    }
}
