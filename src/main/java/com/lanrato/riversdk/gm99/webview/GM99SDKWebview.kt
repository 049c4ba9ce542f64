/*
 * SDKWebView variant that installs the GM99 client and presenter. Every constructor leads into the
 * three-argument one, passing null for the options it lacks. After the base setup, init creates a
 * GM99WebViewClient, with the progress dialog if one is given. It then installs the client, links
 * it back to this view and sets a GM99WebviewPresenter.
 */
package com.lanrato.riversdk.gm99.webview

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.widget.ProgressBar
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.gm99.webview.view.GM99WebviewPresenter

/**
 * @Description: Gm99webview
 */
class GM99SDKWebview : SDKWebView {

    constructor(context: MutableContextWrapper) : this(context, null, null)
    constructor(context: MutableContextWrapper, progressBar: ProgressBar?) : this(context, progressBar, null)
    constructor(context: MutableContextWrapper, progressDialog: Dialog?) : this(context, null, progressDialog)
    /**
     * 构造方法
     * @param context 上下文
     * @param progressBar 进度条
     * @param progressDialog 进度dialog
     */
    constructor(context: MutableContextWrapper, progressBar: ProgressBar?, progressDialog: Dialog?) : super(context, progressBar, progressDialog)

    override fun init(context: Context, progressBar: ProgressBar?, progressDialog: Dialog?) {
        super.init(context, progressBar, progressDialog)
        // The progress bar only goes to the base init; the client receives the dialog alone.
        webViewClient = if (progressDialog != null) {
            GM99WebViewClient(context, progressDialog)
        }else {
            GM99WebViewClient(context)
        }
        setWebViewClient(webViewClient)
        // The client needs this link because hideExtendView reads the extend view through
        // mSDKWebView.
        webViewClient.setSDKWebView(this)
        mPresenter = GM99WebviewPresenter()
    }

    companion object {
        const val TAG: String = "GM99SDKWebview"
    }
}
