/*
 * Supplies the BaseApiService hooks for the float view. It returns position 2, requests the main
 * thread, and builds init parameters and enterServer parameters. The enterServer parameters hold
 * the role fields plus a nested JSON string with the device brand and the login account.
 * isActivated and run both pull the "riverSdk" section out of a reply. run passes that section and
 * the role data to FloatViewManager, which stores them and shows the view.
 */
package com.lanrato.riversdk.gm99.floatview

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter
import com.lanrato.riversdk.service.BaseApiService

import org.json.JSONObject

class FloatViewBusinessService : BaseApiService<RoleData?>() {
    /**
     * 流程顺序
     */
    override fun getPosition(): Int = 2

    /**
     * 是否需要在主线程中运行
     */
    override fun runOnMainThread(): Boolean {
        return true
    }

    /**
     * 接口的名字
     */
    override fun getName(): String = TAG

    /**
     * 获取初始化参数
     */
    override fun getInitApiParams(): Bundle? {
        val params =
            Bundle(4)
        params.putString(
            "gameId",
            SdkInformation.getInstance().dataMap.getStringData("PRODUCTID")
        )
        return params
    }

    /**
     * 判断是否激活
     * @param data 初始化接口的返回数据
     */
    override fun isActivated(data: JSONObject?): Boolean {
        // The service counts as active only when a "riverSdk" section can be parsed.
        return data != null && this.getFunctionInfo(data) != null
    }

    /**
     * 获取 enterServer 接口的传参
     */
    override fun getEnterServerApiParams(): Bundle? {
        val params =
            Bundle(8)
        params.putString(
            "game_id",
            SdkInformation.getInstance().dataMap.getStringData("PRODUCTID")
        )
        params.putString("action", FloatViewPresenter.GET_SDK_PARAM)
        params.putString("roleId", UserInformation.getInstance().roleId)
        params.putString("roleLevel", UserInformation.getInstance().roleLevel)
        params.putString("serverId", UserInformation.getInstance().serverId)
        params.putString("roleName", UserInformation.getInstance().roleName)
        // The device brand and login account travel as one JSON string under the "params" key, not
        // as separate bundle entries.
        val extraParams = JSONObject()
        extraParams.put(
            "device",
            SdkInformation.getInstance().deviceBrandName
        )
        extraParams.put(
            "user",
            UserInformation.getInstance().loginAccount2
        )
        params.putString("params", extraParams.toString())
        return params
    }

    /**
     * This holds the most recently parsed "riverSdk" section, and each getFunctionInfo call
     * overwrites it, whether the call comes from isActivated or from run.
     */
    private var functionInfo: JSONObject? = null
    /**
     * Each call parses the data it is given, so a later enterServer reply replaces the earlier
     * one.
     */
    private fun getFunctionInfo(data: JSONObject?): JSONObject? {
        functionInfo = parseJSON("riverSdk", data)
        return functionInfo
    }

    /**
     * 运行
     * @param context 当前 Context，仅在其为 Activity 时显示悬浮球
     * @param data enterServer 接口返回数据
     * @param roleData 角色数据
     */
    override fun run(
        context: Context,
        data: JSONObject?,
        roleData: RoleData?
    ) {
        // A context that is not an Activity is ignored silently, because showing the view needs an
        // Activity for runOnUiThread and for FloatView.
        val activity = context as? Activity
        if (activity != null) {
            FloatViewManager.init(activity.applicationContext)
            FloatViewManager.saveInfoAndShow(activity, roleData, getFunctionInfo(data))
        }
    }

    companion object {
        /**
         * 日志标记
         */
        private const val TAG = "FloatVBusinessService"
    }
}
