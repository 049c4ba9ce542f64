/*
 * Holds GM99-wide constants: the log tag, storage paths, SharedPreferences file names, and view
 * and webview class names kept as strings.
 */
package com.lanrato.riversdk.gm99.constant

import android.os.Environment
import com.lanrato.riversdk.core.constant.PublishConstants

object GM99SDKConstant : PublishConstants() {

    //静态变量相关

    const val LOG_TAG = "RiverSDK_GM99"

    var SDCARD_PATH: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Computed once from SDCARD_PATH when the object initializes, so assigning SDCARD_PATH later
     * does not change ROOT_PATH.
     */
    var ROOT_PATH: String = SDCARD_PATH + "/Android/data/gm99"
    //SP文件存储key值
    const val RIVERSDK_GM99_PURCHASE_SP_STORAGE = "RIVERSDK_GM99_PURCHASE_SP_STORAGE"
    const val RIVERSDK_GM99_LOGIN_SP_STORAGE = "RIVERSDK_GM99_LOGIN_SP_STORAGE"

    //FB的解密密钥
    const val FB_SECRETKEY =
        "YOUR_FB_SECRET_KEY"

    //GM99Webview Activity webview
    const val WEBVIEW_PATH = "com.lanrato.riversdk.gm99.webview.GM99SDKWebview"
    /**
     * These are fully qualified class names held as plain strings, so moving or renaming those
     * classes is not caught at compile time and the strings must be updated by hand.
     */
    const val WEBVIEW_ACTIVITY_PRESENTER_CLASS_PATH =
        "com.lanrato.riversdk.gm99.webview.view.GM99WebviewPresenter"
    const val WEBVIEW_JS_METHOD_PATH = "com.lanrato.riversdk.gm99.webview.js.GM99JSMethod"
    const val WEBVIEW_TOOLBAR_VIEW_PATH =
        "com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar"

    //用户登录界面相关
    const val LOGIN_VIEW_PATH = "com.lanrato.riversdk.gm99.login.view.GM99LoginView"

    //购买界面相关
    const val PURCHASE_VIEW_PATH = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView"

    // 以下为上传事件类型(eventType)
    const val LOGOUT_TOPIC_TYPE = 9901
}
