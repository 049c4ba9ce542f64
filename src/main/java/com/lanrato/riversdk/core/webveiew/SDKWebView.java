/*
 * Sets up a WebView for SDK pages and offers page navigation to the toolbar. The constructor runs
 * init, which turns on JavaScript and DOM storage and installs an SDKWebViewClient that gets a
 * back reference to this view. When a progress bar is passed, init also installs a chrome client
 * that drives it. The extend view and the presenter are set from outside after construction, and
 * closing a page walks the context chain to find the hosting activity.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.model.IWebViewPresenter;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

/** The SDK's web view: JavaScript on, its client, a progress bar, the toolbar's page actions. */
public class SDKWebView extends WebView {
    protected SDKWebViewClient webViewClient;
    protected IWebViewPresenter mPresenter;
    private IExtendView extendView;

    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar, Dialog progressDialog) {
        super(context);
        init(context, progressBar, progressDialog);
    }

    protected void init(Context context, final ProgressBar progressBar, Dialog progressDialog) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webViewClient = new SDKWebViewClient(context, progressDialog);
        setWebViewClient(webViewClient);
        webViewClient.setSDKWebView(this);
        // Example: progress 40 shows the bar at 40, and at 100 the bar is hidden (GONE). It shows
        // again when a new load reports less than 100.
        if (progressBar != null) {
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public void setExtendView(IExtendView extendView) {
        this.extendView = extendView;
    }

    /** The activity the page is shown in, or null (e.g. a page loaded in the background). */
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
        // wrapper. A view built on the application context ends at a non-Activity and so yields
        // null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    /**
     * Steps back through the history, and when there is nothing to go back to it closes the
     * hosting activity instead.
     */
    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        } else {
            closePage();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void reloadPage() {
        reload();
    }

    public void closePage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
