/*
 * Adapts FloatPresenterContract for a presenter that needs the FloatView: subclasses implement the
 * view-taking onItemClick and setCloseUntilNextOpen.
 */
package com.lanrato.riversdk.gm99.floatview.presenter

import android.app.Activity

import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.gm99.floatview.view.FloatView
import com.lanrato.riversdk.floatview.FloatPresenterContract

abstract class IFloatViewPresenterWrapper : FloatPresenterContract {

    abstract fun onItemClick(activity: Activity, view: FloatView, functionInfo: FunctionInfo?, menuFunctionInfo: MenuFunctionInfo?):Boolean

    /**
     * The contract's view-less overload always reports the tap as unhandled.
     */
    override fun onItemClick(activity: Activity, functionInfo: FunctionInfo?, menuFunctionInfo: MenuFunctionInfo?): Boolean {
        return false
    }

    /**
     * 设置悬浮窗本次关闭后，是否直到下次打开前都不显示
     * @param close 是否关闭直到下次打开
     */
    abstract fun setCloseUntilNextOpen(close: Boolean)
}
