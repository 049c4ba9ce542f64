package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;

/** Shows the progress dialog while a page loads; http(s) stays in the page, other schemes go to the system. */
public class SDKWebViewClient extends WebViewClient {
    private static final String TAG = "SDKWebViewClient";
    protected final Context mContext;
    protected final Dialog mProgressDialog;
    protected SDKWebView mSDKWebView;

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        mContext = context;
        mProgressDialog = progressDialog;
    }

    public void setSDKWebView(SDKWebView webView) {
        mSDKWebView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return request != null && shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.startsWith("http")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app for " + url);
        }
        return true;
    }
}
