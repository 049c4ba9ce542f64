/*
 * Handles Firebase push work for GM99 as a singleton PushRouter: uploading the device token,
 * recording notification clicks and routing a tapped push to a screen. Server calls and UI actions
 * go through one shared ServerNotificationPresenter. Clicks are kept in the in-memory sendIds list
 * and sent to the server only while a user is logged in, so clicks made before login wait for a
 * later reportNotificationClick call. A token upload is skipped when the Base64 token matches the
 * copy that mFirebaseDao already holds.
 */
package com.lanrato.riversdk.gm99.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.Base64Utils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.push.PushRouter

object GM99FirebaseManager : PushRouter() {
    private val presenter = ServerNotificationPresenter()

    private val sendIds: MutableList<String> = ArrayList()

    override fun uploadFirebaseTokenToServer(activity: Activity) {
        val context = activity.applicationContext
        FirebaseWrapper.getInstance().getInstanceId(context, object : FirebaseWrapper.Callback<String> {
            override fun onSuccess(token: String) {
                // The token is Base64-encoded before both the comparison and the save, so the
                // stored value and the compared value are in the same form.
                val encryptPushToken = Base64Utils.encode(token.toByteArray())
                // 判断上报到服务端的数据是否跟本地保存的数据一致，只能不一致时才重新上报到服务端
                if (mFirebaseDao.getFirebaseToken(context) != encryptPushToken) {
                    // The sender id is looked up by resource name at runtime rather than through a
                    // generated R field.
                    val senderId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"))
                    presenter.uploadFirebaseTokenToServer(context, encryptPushToken, senderId, object : RequestCallback<String> {
                        // The token is saved only on success, so after a failure or error the
                        // stored value still differs and the next call uploads again.
                        override fun onSuccess(statusCode: Int, content: String?) = mFirebaseDao.saveToken(context, encryptPushToken)
                        override fun onFailure(statusCode: Int, errorMsg: String?) {}
                        override fun onError(statusCode: Int, errorMsg: String?) {}
                    })
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                LogHelper.d("FirebaseManager", errorMsg)
            }
        })
    }

    override fun onNotificationClick(context: Context, sendId: String) {
        LogHelper.d("GM99FirebaseManager", "onNotificationClick context=$context sendId=$sendId")

        // The id is queued before the login check, so a click while logged out is kept until a
        // later flush.
        sendIds.add(sendId)
        val propertyMap: MutableMap<String?, String?> = mutableMapOf("sendId" to sendId)
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", propertyMap)
        if (UserInformation.getInstance().isLoggedIn) {
            reportNotificationClick(context)
        }
    }

    /**
     * Sends every queued click with a null callback and removes each id right after dispatch,
     * whatever the outcome; removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    fun reportNotificationClick(context: Context) {
        val iterator = sendIds.iterator()
        while (iterator.hasNext()) {
            val sendId = iterator.next()
            presenter.statisticNotificationClick(context, sendId, null)
            iterator.remove()
        }
    }

    override fun executeRoute(activity: Activity, pushData: Bundle) {
        pushData.run {
            val functionType = getString("FUNCTION_TYPE")
            val openMode = getString("FUNCTION_OPEN")
            val forwardLink = getString("FORWARD_LINK")
            val jumpUrl = getString("JUMP_URL")

            // FORWARD_LINK is the default url; the JUMP_URL branch below overwrites it.
            val bundle = Bundle(8).apply {
                putString("roleId", roleData.roleId)
                putString("roleName", roleData.roleName)
                putString("roleLevel", roleData.roleLevel)
                putString("serverId", roleData.serverId)
                putString("url", forwardLink)
            }

            // For example, with no FUNCTION_TYPE and JUMP_URL "x", a web view opens on "x" and the
            // FUNCTION_OPEN value is never consulted.
            if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
                bundle.putString("url", jumpUrl)
                presenter.openWebView(activity, bundle)
                return
            }

            // FUNCTION_TYPE routes take precedence over FUNCTION_OPEN; unknown types fall through
            // to the FUNCTION_OPEN check.
            when (functionType) {
                "fb_social" -> {
                    presenter.openFBSocialCenter(activity, roleData)
                    return
                }
                "fb_share" -> {
                    presenter.facebookShare(activity, roleData, forwardLink)
                    return
                }
            }

            // If FUNCTION_OPEN is neither "browser" nor "webview", the push is dropped without any
            // action or log.
            when (openMode) {
                "browser" -> {
                    presenter.openBrowser(activity, bundle)
                    return
                }
                "webview" -> {
                    presenter.openWebView(activity, bundle)
                    return
                }
            }
        }
    }

    override fun showPermissionDialog(activity: Activity) {
        presenter.showPermissionDialog(activity)
    }

}
