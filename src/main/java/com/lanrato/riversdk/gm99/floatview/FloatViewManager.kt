/*
 * Keeps the float-view state for the process: whether the view is allowed, the function info, and
 * one lazily created FloatView. init loads the config flag and the stored function info from
 * GM99LoginDao. saveInfoAndShow can then replace that info with the parsed server reply.
 * showFloatView shows the view on the UI thread, and only when showOrNot passes and the activity
 * is alive. hide and onStop hide the view. destroy releases it and clears the role data, the
 * function info and the init flag, so the next init reloads the stored info.
 */
package com.lanrato.riversdk.gm99.floatview

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.GsonHolder
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SdkInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.floatview.BaseFloatViewManager
import com.lanrato.riversdk.gm99.floatview.view.FloatView
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao

import org.json.JSONObject

internal object FloatViewManager : BaseFloatViewManager() {
    const val TAG = "FloatViewManager"
    /**
     * This comes from the SDK config key "RiverSDK.ShowFloatView", defaults to true, and is read
     * again on each init.
     */
    private var mIsShowFloatView = true
    private var mIsInit = false
    private var mFloatView: FloatView? = null
    private var mFunctionInfo: FunctionInfo? = null
    /**
     * Only setCloseUntilNextOpen changes this, and destroy does not reset it, so it stays in force
     * until a caller clears it.
     */
    private var mCloseUntilNextOpen = false

    private fun showFloatView(activity: Activity, isLoginSuccess: Boolean) {
        LogHelper.d(
            TAG,
            "showFloatView activity=$activity isLoginSuccess=$isLoginSuccess"
        )
        if (showOrNot() && ActivityUtils.isActivityAlive(activity)) {
            // The view is created and shown on the UI thread because FloatView is bound to this
            // activity.
            activity.runOnUiThread(Runnable {
                val floatView = getOrCreateFloatView(activity)
                floatView?.show()
            })
        }
    }

    /**
     * The view is created once, with the first activity that reaches this point, and is reused
     * afterwards; the tracking event fires only on that creation. If no function info is held, the
     * method returns null and nothing is shown.
     */
    private fun getOrCreateFloatView(activity: Activity): FloatView? {
        if (mFloatView == null) {
            val functionInfo = mFunctionInfo
            if (functionInfo != null) {
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
                mFloatView = FloatView(activity, functionInfo)
            }
        }
        return mFloatView
    }

    /**
     * An sdk_state of "0" or an empty function_lists hides the view. A null function_lists passes
     * this check, and so does a null mFunctionInfo, though getOrCreateFloatView then returns null.
     */
    private fun showOrNot(): Boolean {
        if (!mIsShowFloatView || mCloseUntilNextOpen) {
            return false
        }

        if ("0" == mFunctionInfo?.sdk_state) {
            return false
        }
        val functionLists = mFunctionInfo?.function_lists
        if (functionLists != null && functionLists.size == 0) {
            return false
        }
        return true
    }

    /**
     * 设置是否在悬浮球关闭，直到下次进入游戏时显示。
     * @param closeUntilNextOpen
     */
    fun setCloseUntilNextOpen(closeUntilNextOpen: Boolean) {
        this.mCloseUntilNextOpen = closeUntilNextOpen
    }

    override fun init(context: Context) {
        LogHelper.d(TAG, "init context=$context")
        mIsShowFloatView = SdkInformation.getInstance().dataBundle
            .getBoolData("RiverSDK.ShowFloatView", true)
        // This is the stored info, which a later successful saveInfoAndShow replaces with the
        // server data.
        mFunctionInfo = GM99LoginDao.getFloatViewFunInfo(
            context.applicationContext
        )
        mIsInit = true
    }

    override fun show(activity: Activity) {
        LogHelper.d(TAG, "show activity=$activity")
        if (UserInformation.getInstance().isLoggedIn) {
            // On the first call after destroy, show only initialises and does not display
            // anything; the view appears on a later show or onResume.
            if (!mIsInit) {
                mIsInit = true
                init(activity.applicationContext)
            } else {
                showFloatView(activity, true)
            }
        }
    }

    override fun hide(activity: Activity) {
        LogHelper.d(TAG, "hide activity=$activity")
        // If the view was never created, there is nothing to hide.
        val floatView = mFloatView ?: return
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(Runnable { floatView.hide() })
        }
    }

    fun onStop(activity: Activity) {
        hide(activity)
    }

    fun onResume(activity: Activity) {
        LogHelper.d(TAG, "onResume activity=$activity")
        if (UserInformation.getInstance().isLoggedIn) {
            if (!mIsInit) {
                mIsInit = true
                init(activity.applicationContext)
            }
            // Unlike show, onResume both initialises and displays in the same call when it is not
            // yet initialised.
            showFloatView(activity, false)
        }
    }

    override fun destroy() {
        LogHelper.d(TAG, "destroy")
        val floatView = mFloatView
        if (floatView != null) {
            floatView.hide()
            floatView.destroy()
        }

        // mRoleData belongs to BaseFloatViewManager. mIsShowFloatView and mCloseUntilNextOpen are
        // left as they are here.
        mRoleData = null
        mFloatView = null
        mFunctionInfo = null
        mIsInit = false
    }

    /**
     * 保存信息并显示
     *
     * @param activity         activity
     * @param jsonFunctionInfo 后台返回的数据
     */
    fun saveInfoAndShow(
        activity: Activity,
        roleData: RoleData?,
        jsonFunctionInfo: JSONObject?
    ) {
        LogHelper.d(
            TAG,
            "saveInfoAndShow activity=$activity roleData=$roleData jsonFunctionInfo=$jsonFunctionInfo"
        )
        // Without role data, neither the reply nor the role is stored and nothing is shown.
        if (roleData == null) {
            return
        }

        // Initialised before the new info is parsed, so show() below doesn't reload the stored info
        // over it.
        if (!mIsInit) init(activity.applicationContext)
        mRoleData = roleData
        if (jsonFunctionInfo != null) {
            // When the reply is null or its result is not 1, the reply is only logged or skipped,
            // the earlier function info is kept, and show is not called.
            if (jsonFunctionInfo.optInt("result") != 1) {
                LogHelper.d(
                    TAG, "saveInfoAndShow code=" +
                            jsonFunctionInfo.optInt("code") + " msg=" +
                            jsonFunctionInfo.optString("msg")
                )
            } else {
                // Gson parses the string under "data". If parsing throws, the earlier function
                // info stays and show still runs below.
                try {
                    mFunctionInfo = GsonHolder.getGson().fromJson(
                        jsonFunctionInfo.optString("data"),
                        FunctionInfo::class.java
                    )
                    // A view already made shows the new function list.
                    mFunctionInfo?.let { mFloatView?.mFunctionInfo = it }
                } catch (e: Exception) {
                    LogHelper.w(
                        TAG,
                        "saveInfoAndShow parse jsonData error!!"
                    )
                }
                // show displays the view only for a logged-in user. Because init has already run
                // above, this call goes straight to showFloatView.
                show(activity)
            }
        }
    }
}
