/*
 * Shows the floating window from TCA configuration. parseParams stores the role and the "riverSdk"
 * object. When that object exists, init picks an Activity and starts FloatViewManager with its
 * application context. It then passes it the role and config to save and show. process does
 * nothing, so the window only appears through init. getRequestParams builds a new request Bundle
 * from role fields, the product id, a fixed action name and a JSON params string.
 */
package com.lanrato.riversdk.gm99.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gm99.floatview.FloatViewManager
import com.lanrato.riversdk.tca.TcaAction
import org.json.JSONObject

/**
 * 悬浮窗
 */

class FloatViewAction constructor(actionName: String): TcaAction(actionName) {

    private val TAG = "GM99FloatViewAction"
    private var functionInfo: JSONObject? = null
    private var roleData: RoleData? = null

    /**
     * Triggers cause no work here; showing happens only in init.
     */
    override fun process(context: Context, trigger: Trigger) {

    }

    override fun parseParams(mode: Int, data: JSONObject?, t: Any?) {
        roleData = if (t is RoleData) {
            roleData = t
            roleData
        }else {
            null
        }

        // Null data is not skipped here, unlike in the popup and review actions. The result comes
        // from the inherited parseJSON, and isActivated follows it.
        functionInfo = parseJSON("riverSdk", data)
        LogHelper.i(getTag(),"mode=$mode functionInfo:${StringUtils.toLogString(functionInfo)}")
    }

    override fun init(context: Context) {
        if (functionInfo != null) {
            // Falls back to the current Activity when the context is not an Activity.
            var activity: Activity? = if (context is Activity) context else null
            if (activity == null) {
                activity = RiverSDKApplicationProxy.getCurrentActivity()
            }
            // When the chosen Activity fails this check, init does nothing.
            if (ActivityUtils.isActivityValid(activity)) {
                FloatViewManager.init(activity!!.applicationContext)
                FloatViewManager.saveInfoAndShow(activity, roleData, functionInfo)
            }
        }
    }

    override fun getStage(): Int {
        return 2
    }

    override fun isActivated(): Boolean {
        return functionInfo != null
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getRequestParams(): Bundle {
        // A capacity of 10 matches the seven role entries plus game_id, action and params.
        val bundle = Bundle(10)
        // role
        if (roleData != null) {
            bundle.putString("roleId", roleData!!.roleId);
            bundle.putString("roleLevel", roleData!!.roleLevel);
            bundle.putString("serverId", roleData!!.serverId);
            bundle.putString("roleName", roleData!!.roleName);
            bundle.putString("castleLevel", roleData!!.castleLevel);
            bundle.putString("vipLevel", roleData!!.vipLevel);
            bundle.putString("diamonds", roleData!!.diamonds);
        }
        bundle.putString("game_id", SdkInformation.getInstance().dataMap.getStringData("PRODUCTID"))
        bundle.putString("action", "get_sdk_param")

        // device and user are packed into one JSON string under "params", e.g.
        // {"device":...,"user":...}.
        val paramsJO = JSONObject()
        paramsJO.put("device", SdkInformation.getInstance().deviceBrandName)
        paramsJO.put("user", UserInformation.getInstance().loginAccount2)

        bundle.putString("params", paramsJO.toString())

        return bundle
    }

}
