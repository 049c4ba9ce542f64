/*
 * Reports a player's server entry and character creation to the GM99 backend. Each public report
 * method reads login data from UserInformation and game settings from the SDKInformation dataMap,
 * builds a signed Bundle of form fields and sends it through HttpRequestManager with an anonymous
 * ResultCallback. A reply counts as success only when its "result" field is 1. Entry reports only
 * log the outcome, while character-creation failures are also tracked in RiverDataMonitor. The
 * entry report also stores the role locally through GM99LoginDao before its request goes out.
 */
package com.lanrato.riversdk.gm99.enterserver

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao

import org.json.JSONObject

object EnterServerManager {
    private const val TAG = "EnterServerManager"

    /**
     * Convenience overload that wraps the three values in a RoleData and delegates, so both entry
     * points share one request path.
     */
    fun reportServerCodeAndRoleInfo(activity: Activity, serverCode: String?, roleId: String, roleName: String?) {
        reportServerCodeAndRoleInfo(activity, RoleData(serverCode, roleId, roleName))
    }

    fun reportServerCodeAndRoleInfo(activity: Activity, roleData: RoleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=$activity roleData=$roleData")

        // The role is saved locally before the network call, so it is stored even when the report
        // later fails.
        GM99LoginDao.saveRoleInfo(
            activity,
            roleData.serverId,
            roleData.roleId,
            roleData.roleName,
            roleData.roleLevel
        )

        val loginAccount2 = UserInformation.getInstance().loginAccount2
        val timestamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        // The sign input is loginAccount2, gameCode and timestamp joined with no separators, for
        // example "abc" + "g1" + "123" gives "abcg1123", so the field order must match whatever
        // the server recomputes.
        val sign = SignUtils.sign(loginAccount2 + gameCode + timestamp)

        val params = Bundle(16).apply {
            putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
            putString("gameCode", gameCode)
            putString("timeStamp", timestamp)
            putString("sign", sign)
            putString("gameServerId", roleData.serverId)
            putString("loginName", UserInformation.getInstance().loginAccount2)
            putString("roleId", roleData.roleId)
            putString("roleName", roleData.roleName)
            putString("roleLevel", roleData.roleLevel)
            putString("vipLevel", roleData.vipLevel)
            putString("diamonds", roleData.diamonds)
            putString("castleLevel", roleData.castleLevel)
        }

        // A successful transport with a null body is ignored; otherwise the body is checked by
        // handleReportServerSucc.
        val callback = object : ResultCallback<JSONObject?> {
            override fun callbackError(errorMsg: String?) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :$errorMsg")
            }

            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.i(
                    TAG,
                    "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.objectToString(result)
                )
                result?.run {
                    handleReportServerSucc(this)
                }
            }
        }

        HttpRequestManager.getInstance().request(activity, GM99URLConstant.reportSeverUrl, RequestEntity.obtain(params), 3, callback)
    }

    fun reportCreateCharacter(activity: Activity, roleData: RoleData) {
        LogHelper.i(TAG, "reportCreateCharacter roleData=" + StringUtils.objectToString(roleData))

        val loginName = UserInformation.getInstance().loginAccount2
        val uid = UserInformation.getInstance().userId2
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        // Unlike the entry report, this signature also covers uid and the SECRETKEY value, and the
        // key is used only in the sign input, never put in the Bundle.
        val sign = SignUtils.sign(loginName + uid + gameCode + timeStamp + secretKey)
        
        val params = Bundle(16).apply {
            putString("gameId", productId)
            putString("gameCode", gameCode)
            putString("timeStamp", timeStamp)
            putString("sign", sign)
            putString("gameServerId", roleData.serverId)
            putString("loginName", loginName)
            putString("uid", uid)
            putString("roleId", roleData.roleId)
            putString("roleName", roleData.roleName)
        }

        val callback = object : ResultCallback<JSONObject?> {
            override fun callbackError(errorMsg: String?) {
                LogHelper.e(TAG, "reportCreateCharacter error :$errorMsg")
                // Code 10001 marks a transport-level error, as opposed to 10002 below for a reply
                // the server rejected.
                RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10001, errorMsg)
            }

            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(
                    TAG,
                    "reportCreateCharacter callbackSuccess result:" + StringUtils.objectToString(result)
                )
                result?.run {
                    // optInt returns 0 when "result" is missing and optString returns "" when
                    // "msg" is missing, so a reply without these fields counts as a failure with
                    // an empty message.
                    val ret = optInt("result")
                    val msg = optString("msg")
                    if (ret == 1) {
                        LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!")
                    } else {
                        LogHelper.i(TAG, "reportCreateCharacter fail msg = $msg")
                        RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10002, msg)
                    }
                }
            }
        }
        HttpRequestManager.getInstance().request(activity, GM99URLConstant.reportCreateCharacterUrl, RequestEntity.obtain(params), 3, callback)
    }

    /**
     * Like the create-character check, only result == 1 counts as success, but here a failure is
     * only logged and never tracked in RiverDataMonitor.
     */
    private fun handleReportServerSucc(result: JSONObject) {
        val ret = result.optInt("result")
        val msg = result.optString("msg")
        if (ret == 1) {
            LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
        } else {
            LogHelper.w(TAG, "reportServerCodeAndRoleInfo fail msg = $msg")
        }
    }
}
