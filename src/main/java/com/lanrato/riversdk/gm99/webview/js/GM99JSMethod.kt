/*
 * Bridges JavaScript calls from a WebView page to native code. Each call is logged and forwarded
 * to one shared GM99JSPresenter. Calls that open or close screens are posted to the activity's UI
 * thread, because JavaScript-interface methods are invoked on a WebView background thread. Methods
 * that return results hand the presenter a listener, and that listener calls invokeJSMethod to
 * send the result back into the page. Any call that needs the activity is dropped when activity is
 * null.
 */
package com.lanrato.riversdk.gm99.webview.js

import android.webkit.JavascriptInterface
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.jsbridge.JSMethodCallbacks

/**
 * gm99网页JavaScript方法
 *
 */
class GM99JSMethod : SDKJSMethod() {

    /**
     * Every bridged method shares this one presenter, so anything it keeps applies to all calls
     * from this bridge instance.
     */
    private val mPresenter = GM99JSPresenter()

    /**
     * These calls need neither activity nor UI thread, so they are forwarded directly from the
     * bridge thread.
     */
    @JavascriptInterface
    fun pushOpStack(jsonParams: String?) {
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        mPresenter.pushOpStack(jsonParams)
    }

    @JavascriptInterface
    fun changeStoreStatus(jsonParams: String?) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        mPresenter.changeStoreStatus(jsonParams)
    }

    /**
     * openBrowser and openWebView differ only in the flag passed to openLink: true here and false
     * in openWebView.
     */
    @JavascriptInterface
    fun openBrowser(jsonParams: String?) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        // run makes the activity the receiver, so this inside runOnUiThread is the activity. When
        // activity is null, nothing runs and nothing is reported back to the page.
        activity?.run {
            runOnUiThread {
                mPresenter.openLink(this, jsonParams, true)
            }
        }
    }

    @JavascriptInterface
    fun openWebView(jsonParams: String?) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        activity?.run {
            runOnUiThread {
                mPresenter.openLink(this, jsonParams, false)
            }
        }
    }

    @JavascriptInterface
    fun closeWebview() {
        LogHelper.d(TAG, "closeWebview")
        activity?.run {
            runOnUiThread {
                mPresenter.closeWebView(this)
            }
        }
    }

    @JavascriptInterface
    fun trackEvent(jsonParams: String?) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        mPresenter.trackEvent(jsonParams)
    }

    @JavascriptInterface
    fun openBrowserWithURL(url: String?) {
        activity?.run {
            runOnUiThread {
                mPresenter.openBrowserWithURL(this, url)
            }
        }
    }

    @JavascriptInterface
    fun openFaqInBrowser() {
        activity?.run {
            runOnUiThread {
                mPresenter.openFaqInBrowser(this)
            }
        }
    }

    @JavascriptInterface
    fun openVIPChatInBrowser(gameId: String?, serverId: String?) {
        activity?.run {
            runOnUiThread {
                mPresenter.openVIPChatInBrowser(this, gameId, serverId)
            }
        }
    }

    @JavascriptInterface
    fun openChatInBrowser(gameId: String?, serverId: String?) {
        activity?.run {
            runOnUiThread {
                mPresenter.openChatInBrowser(this, gameId, serverId)
            }
        }
    }

    @JavascriptInterface
    fun initPopupInfo(jsonParams: String?) {
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        activity?.let {
            // The presenter is called here on the bridge thread, with no UI-thread switch. When it
            // finishes, the listener passes back the JavaScript method name and params, and
            // invokeJSMethod calls that function in the page.
            mPresenter.initPopupInfo(it, jsonParams, object : JSMethodCallbacks.JSMethodListener {
                override fun onFinished(jsMethodName: String?, params: String?) {
                    invokeJSMethod(jsMethodName, params)
                }
            })
        }
    }

    @JavascriptInterface
    fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        mPresenter.notifyVisit(jsonParams)
    }

    @JavascriptInterface
    fun fbShare(jsonParams: String?) {
        LogHelper.i(TAG, "fbShare params = $jsonParams")
        activity?.let {
            mPresenter.fbShare(it, jsonParams, object : JSMethodCallbacks.JSMethodListener {
                override fun onFinished(jsMethodName: String?, params: String?) {
                    invokeJSMethod(jsMethodName, params)
                }
            })
        }
    }

    @JavascriptInterface
    fun hideWindowWithinDays(jsonParams: String?) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        activity?.let {
            mPresenter.hideWindowWithinDays(it, jsonParams)
        }
    }

    @JavascriptInterface
    fun trackLoadTime(jsonParams: String?) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        // The webView is passed along with the params, unlike the other tracking call.
        mPresenter.trackLoadTime(jsonParams, webView)
    }

    @JavascriptInterface
    fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // jsonParams is neither logged nor forwarded. Only the activity and the webView reach the
        // presenter.
        activity?.let {
            mPresenter.onPopupWindowFinished(it, webView)
        }
    }

    companion object {
        /**
         * Tag used by every LogHelper call in this class.
         */
        const val TAG = "GM99JSMethod"
    }
}
