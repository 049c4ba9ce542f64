/*
 * Routes notification-related actions to other SDK components: share and social-center calls pass
 * role fields to GM99SocialShareManager, web calls open pages of type NOTIFICATION_FUNCTION, and a
 * dialog can send the user to the system notification settings. The two reporting methods each
 * build a request from a map or a Bundle and send it through the HttpRequestManager singleton.
 * They then turn the JSON reply into RequestCallback calls: onSuccess(1, msg) when "result" is 1,
 * onError(0, msg) for any other value, and onError(10001, errorMsg) when the request itself fails.
 * The class has no fields, so its methods need no particular call order.
 */
package com.lanrato.riversdk.gm99.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.core.util.NotificationSettingUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils

import org.json.JSONObject

/**
 * 调用后台接口进行上报或其他操作
 */
class ServerNotificationPresenter {

    /**
     * FaceBook分享
     * @param activity Activity
     * @param roleData RoleData
     * @param contentUrl String?
     */
    fun facebookShare(activity: Activity, roleData: RoleData, contentUrl: String?) {
        // The role fields and the flag true are passed through unchanged, and all three callbacks
        // are empty, so the caller is never told how the share ended.
        GM99SocialShareManager.facebookShare(
            activity,
            roleData.roleId,
            roleData.roleName,
            roleData.roleLevel,
            roleData.serverId,
            contentUrl,
            true,
            object : RequestCallback<JSONObject> {
                override fun onError(statusCode: Int, errorMsg: String?) {
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                }

                override fun onSuccess(statusCode: Int, content: JSONObject?) {
                }
            })
    }

    /**
     * 打开浏览器
     * @param activity Activity
     * @param extra Bundle?
     */
    fun openBrowser(activity: Activity, extra: Bundle?) {
        GM99WebViewUtils.openBrowser(
            activity,
            WebViewUtil.WebType.NOTIFICATION_FUNCTION,
            extra
        )
    }

    /**
     * 打开FB分享页
     * @param activity Activity
     * @param roleData RoleData
     */
    fun openFBSocialCenter(activity: Activity, roleData: RoleData) {
        GM99SocialShareManager.openFBSocialCenter(
            activity,
            roleData.roleId,
            roleData.roleName,
            roleData.roleLevel,
            roleData.serverId
        )
    }

    /**
     * 打开内置网页
     * @param activity Activity
     * @param extra Bundle?
     */
    fun openWebView(activity: Activity, extra: Bundle?) {
        GM99WebViewUtils.openWebView(
            activity,
            WebViewUtil.WebType.NOTIFICATION_FUNCTION,
            extra
        )
    }

    /**
     * 显示通知权限提示弹窗
     * @param activity Activity
     */
    fun showPermissionDialog(activity: Activity) {
        // Each text is looked up by resource name through ResourceUtils rather than through R
        // constants, so these three names have to match entries in the app's string resources.
        val builder = NoticePermissionDialog.Builder().apply {
            title = activity.getString(
                ResourceUtils.getStringId(
                    activity,
                    "a1_sdk_notice_permission_dialog_title"
                )
            )
            content = activity.getString(
                ResourceUtils.getStringId(
                    activity,
                    "a1_sdk_notice_permission_dialog_content"
                )
            )
            btnText = activity.getString(
                ResourceUtils.getStringId(
                    activity,
                    "a1_sdk_notice_permission_dialog_btn_text"
                )
            )

            // Only confirming does anything: it opens the notification settings for this activity,
            // while cancelling just lets the dialog close.
            confirmCallback = object : ConfirmCallback() {
                override fun onConfirm() {
                    NotificationSettingUtil.openNotificationSettings(activity)
                }

                override fun onCancel() {

                }
            }
        }
        // Each call builds a new builder and shows a new dialog instance.
        NoticePermissionDialog(activity, builder).show()
    }

    /**
     * 上报点击事件信息
     * @param context Context
     * @param callback RequestCallback<String>?
     */
    fun statisticNotificationClick(
        context: Context,
        sendId: String,
        callback: RequestCallback<String>?
    ) {
        LogHelper.i(TAG, "statisticNotificationClick")

        // Only SEND_ID is sent; RequestEntity.obtain wraps the map for HttpRequestManager.
        val data = mutableMapOf<String, Any>()
        data["SEND_ID"] = sendId

        val requestEntity = RequestEntity.obtain(data)
        HttpRequestManager.getInstance().request(context,
            GM99URLConstant.reportNotificationClickUrl,
            requestEntity,
            object : ResultCallback<JSONObject?> {
                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.i(
                        TAG,
                        "statisticNotificationClick callbackSuccess result:" + StringUtils.jsonToString(result)
                    )
                    // A null reply triggers no callback at all. For example,
                    // {"result":1,"msg":"ok"} gives onSuccess(1, "ok"), while {"result":2} gives
                    // onError(0, ""), because optInt and optString fall back to 0 and "" for
                    // missing keys.
                    result?.let {
                        val resultFlag = it.optInt("result")
                        val msg = it.optString("msg")
                        if (resultFlag == 1) {
                            callback?.onSuccess(1, msg)
                        } else {
                            callback?.onError(0, msg)
                        }
                    }
                }

                override fun callbackError(errorMsg: String?) {
                    LogHelper.e(TAG, "statisticNotificationClick error :$errorMsg")
                    // The code 10001 marks a failed request, which keeps it apart from the 0 used
                    // when the server answers with a result other than 1.
                    callback?.onError(10001, errorMsg)
                }
            })
    }

    /**
     * 上传firebaseToken到服务器
     * @param context Context
     * @param firebaseToken String
     * @param callback RequestCallback<String>?
     */
    fun uploadFirebaseTokenToServer(
        context: Context,
        firebaseToken: String,
        projectId: String,
        callback: RequestCallback<String>?
    ) {
        LogHelper.i(TAG, "uploadTokenToServer")
        // Game and user ids are read from the SdkInformation and UserInformation singletons at the
        // moment of the call, so the upload sends whatever those singletons hold at that time.
        val data = Bundle(8).apply {
            putString("gameId", SdkInformation.getInstance().getDataMap().getStringData("PRODUCTID"))
            putString("loginAccount", UserInformation.getInstance().getLoginAccount2())
            putString("userId", UserInformation.getInstance().getUserId2())
            putString("firebaseToken", firebaseToken)
            putString("firebaseProjectId", projectId)
            //上送通知权限
            val isEnabled =
                NotificationSettingUtil.isNotificationEnabled(context.applicationContext)
            // The permission state is checked on the application context and sent as the string
            // "1" or "0" rather than as a boolean.
            putString("isPushSettingOpened", if (isEnabled) "1" else "0")
        }
        val url = GM99URLConstant.reportFirebaseTokenUrl
        HttpRequestManager.getInstance().request(
            context,
            url,
            RequestEntity.obtain(data),
            object : ResultCallback<JSONObject?> {
                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.i(
                        TAG,
                        "uploadFirebaseTokenToServer callbackSuccess result" + StringUtils.jsonToString(result)
                    )
                    // The reply is mapped the same way as in statisticNotificationClick, and again
                    // a null reply produces no callback.
                    result?.let {
                        val resultFlag = result.optInt("result")
                        val msg = result.optString("msg")
                        if (resultFlag == 1) {
                            callback?.onSuccess(1, msg)
                        } else {
                            callback?.onError(0, msg)
                        }
                    }
                }

                override fun callbackError(errorMsg: String?) {
                    LogHelper.e(TAG, "uploadFirebaseTokenToServer error :$errorMsg")
                    callback?.onError(10001, errorMsg)
                }
            })
    }

    companion object {
        private const val TAG = "ServerNotificationPresenter"
    }
}
