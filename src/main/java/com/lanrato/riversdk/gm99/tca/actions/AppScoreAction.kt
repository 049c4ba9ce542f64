/*
 * Connects a TCA action to GameReviewManager's review dialog. parseParams keeps the role and the
 * "appScore" object, and adds the trigger mode to that object. init then hands the config to the
 * manager and registers a listener that opens review links in a session browser with the role id.
 * process shows the dialog for the trigger's event once isValidActivity passes. isActivated, init
 * and getRequestParams all depend on state left by the latest parseParams call, so it has to run
 * first.
 */
package com.lanrato.riversdk.gm99.tca.actions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils
import com.lanrato.riversdk.tca.TcaAction
import org.json.JSONObject

/**
 * 好评弹窗
 */

class AppScoreAction(actionName: String): TcaAction(actionName) {

    private val TAG = "GM99AppScoreAction"

    /**
     * Null until parseParams finds an "appScore" object. A call with null data leaves it
     * unchanged.
     */
    private var scoreInfo: JSONObject? = null

    private var roleData: RoleData? = null

    override fun process(context: Context, trigger: Trigger) {
        // Returns without showing a dialog when the inherited check fails, before the Activity
        // cast is reached.
        if (!isValidActivity(context)) {
            return
        }

        GameReviewManager.getInstance().tcaShowReviewDialog(context as Activity, trigger.getEventName(), trigger.getEventValue())

    }

    override fun parseParams(mode: Int, data: JSONObject?, t: Any?) {
        // Any t that is not a RoleData, null included, clears the stored role, so each call
        // replaces it.
        roleData = if (t is RoleData) {
            roleData = t
            roleData
        }else {
            null
        }

        // 没有数据时保留原有配置
        if (data != null) {
            // When data has no "appScore" object, this sets scoreInfo to null, which makes
            // isActivated false.
            scoreInfo = parseJSON("appScore", data)
            if (scoreInfo != null) {
                // Only a non-empty object gets triggerMode. For example, mode 1 turns {"a":x} into
                // {"a":x,"triggerMode":1}.
                if (scoreInfo!!.length() > 0){
                    scoreInfo!!.put("triggerMode", mode)
                }
            }
        }
        LogHelper.i(getTag(),"mode=$mode scoreInfo:${StringUtils.toLogString(scoreInfo)}")
    }

    override fun init(context: Context) {
        // Without a config, no review settings are applied and no link listener is registered.
        if (scoreInfo != null) {
            GameReviewManager.getInstance().setSDKReviewConfig(context, scoreInfo)
            // 打开应用内弹窗的链接
            GameReviewManager.getInstance().setReviewDialogListener(object : GameReviewManager.ReviewDialogListener{
                override fun openBrowserWithSession(activity: Activity, url: String?) {
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    // The role id is read when a link opens, so it follows the latest role and is
                    // null when there is none.
                    bundle.putString("roleId", roleData?.roleId)
                    GM99WebViewUtils.openBrowserWithSession(activity, WebViewUtil.WebType.CUSTOM, bundle)
                }
            })
        }
    }

    override fun parseJSON(key: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(key)
    }

    override fun getStage(): Int {
        return 2
    }

    override fun isActivated(): Boolean {
        return scoreInfo != null
    }

    override fun isRepeatable(): Boolean {
        return false
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getRequestParams(): Bundle {
        // Role values are added to the Bundle from sdkReviewConfigParams. With no role it comes
        // back as obtained.
        val bundle = GameReviewManager.getInstance().sdkReviewConfigParams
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
