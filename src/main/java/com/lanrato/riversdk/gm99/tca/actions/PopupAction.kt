/*
 * Feeds in-app announcement popups from TCA configuration to GM99PopupManager. parseParams stores
 * the role and the "sdkPopup" object, with the trigger mode added to it. init passes that config,
 * even when null, to the manager along with the current Activity. process asks the manager to show
 * the popup for the trigger's action id and event once isValidActivity passes. getRequestParams
 * adds role fields to the manager's popupConfigParams Bundle.
 */
package com.lanrato.riversdk.gm99.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gm99.popup.GM99PopupManager
import com.lanrato.riversdk.tca.TcaAction
import org.json.JSONObject

/**
 * 应用内公告
 */

class PopupAction constructor(actionName: String): TcaAction(actionName) {

    private val TAG = "GM99PopupAction"
    private var popInfo: JSONObject? = null;
    private var roleData: RoleData? = null

    override fun process(context: Context, trigger: Trigger) {
        if (!isValidActivity(context)) {
            return
        }

        // The action id is passed as its string form.
        GM99PopupManager.tcaPopupWindowByActionId(context as Activity, trigger.getTcaActionId().toString(),
            trigger.getEventName(), trigger.getEventValue())
    }

    override fun parseParams(mode: Int, data: JSONObject?, t: Any?) {
        // A t that is not a RoleData, null included, clears the stored role.
        roleData = if (t is RoleData) {
            roleData = t
            roleData
        }else {
            null
        }

        // 没有数据时保留原有配置
        if (data != null) {
            // Null data keeps the previous popInfo. Data without an "sdkPopup" object sets it to
            // null.
            popInfo = parseJSON("sdkPopup", data)
            if (popInfo != null) {
                // Only a non-empty object is stamped. For example, mode 0 adds "triggerMode":0.
                if (popInfo!!.length() > 0){
                    popInfo!!.put("triggerMode", mode)
                }
            }
        }
        LogHelper.i(getTag(),"mode=$mode popInfo:${StringUtils.toLogString(popInfo)}")
    }

    override fun init(context: Context) {
        // Unlike the review action, there is no null guard, so every init call forwards popInfo as
        // it stands.
        GM99PopupManager.setPopupConfig(RiverSDKApplicationProxy.getCurrentActivity(), popInfo)
    }

    override fun parseJSON(key: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(key)
    }

    override fun getStage(): Int {
        return 2
    }

    override fun isActivated(): Boolean {
        return popInfo != null
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getRequestParams(): Bundle {
        val bundle = GM99PopupManager.popupConfigParams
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
        return bundle
    }

}
