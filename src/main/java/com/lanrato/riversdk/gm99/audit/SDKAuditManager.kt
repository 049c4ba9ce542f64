/*
 * Fetches a server-side state flag and records from it whether the privacy prompt should be shown,
 * through GM99LoginDao.setIsShowPrivacy. getZAState signs and sends the request. The callback
 * sends a failed request or a result other than 1 to the failure handler, which stores false. A
 * successful result goes to the success handler, which stores true only when the decoded token
 * equals 1.
 */
package com.lanrato.riversdk.gm99.audit

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao
import org.json.JSONObject

internal object SDKAuditManager {

    const val TAG = "SDKAuditManager"

    fun getZAState(context: Context) {
        LogHelper.i(TAG, "getZAState")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        // The secret key enters only the signature input, concatenated after productId, gameCode
        // and timeStamp in that order; it is not put in the request parameters, and reordering the
        // concatenation changes the signature.
        val sign = SignUtils.sign(productId + gameCode + timeStamp + secretKey)
        val params = Bundle(8).apply {
            putString("gameId", productId)
            putString("gameCode", gameCode)
            putString("timeStamp", timeStamp)
            putString(
                "packageName",
                SDKInformation.getInstance().packageName
            )
            putString(
                "packageVersion",
                SDKInformation.getInstance().versionName
            )
            putString("sign", sign)
        }

        val url = GM99URLConstant.ZAConfigUrl
        val callback = object : ResultCallback<JSONObject> {
            override fun callbackError(errorMsg: String) {
                handleServerReturnFailed(context, errorMsg)
            }

            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.i(TAG, "getZAState callbackSuccess result:${StringUtils.toJsonString(result)}")
                result?.also {
                    // optInt yields 0 when result is missing, so a reply without it is treated as
                    // failure; a null result skips both handlers and leaves the stored flag
                    // unchanged.
                    if (it.optInt("result") != 1) {
                        handleServerReturnFailed(context, it.optString("msg"))
                    } else {
                        handleServerReturnSucc(context, it.optJSONObject("data"))
                    }
                }
            }
        }

        HttpRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), callback)
    }

    private fun handleServerReturnSucc(
        applicationContext: Context,
        data: JSONObject?
    ) {
        LogHelper.i(TAG, "getZAState Success!")
        // A null data object stores nothing, leaving the previous flag in place.
        data?.also {
            var zaState = 0
            // Any decode or parse error leaves zaState at 0; for example a decoded "1" stores
            // true, while "2" or non-numeric text stores false.
            try {
                zaState =
                    EncryptUtils.hexBase64ToString(it.optString("token_z")).toInt()
            } catch (e: Exception) {
                LogHelper.e(TAG, "getZAState decode error=" + e.localizedMessage)
            }
            LogHelper.d(TAG, "getZAState zaState=$zaState")
            GM99LoginDao.setIsShowPrivacy(
                applicationContext,
                zaState == 1
            )
        }
    }

    private fun handleServerReturnFailed(context: Context, errorMsg: String) {
        LogHelper.w(TAG, "getZAState fail msg = $errorMsg")
        GM99LoginDao.setIsShowPrivacy(context, false)
    }

}
