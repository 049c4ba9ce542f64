package com.lanrato.riversdk.gm99.login.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.callback.OnFinishedListener
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.r1.presenter.LoginPresenterBase

abstract class GM99LoginPresenter : LoginPresenterBase {

    companion object {
        //用户名key
        const val USER_NAME = "USER_NAME"

        //用户密码key
        const val PASSWORD = "PASSWORD"
    }

    /**
     * 显示注册页面
     *
     * @param activity 当前Activity
     * @param isRecord 是否记住密码
     * @param iAction  注册页面的操作回调
     */
    abstract fun showRegisterDialog(
        activity: Activity,
        isRecord: Boolean,
        iAction: OnFinishedListener
    )

    /**
     * 获取保存的历史登录记录
     *
     * @param context 上下文
     * @return List<UserInfo>，历史登录记录列表
     */
    abstract fun getLoginAccountHistoryList(context: Context): List<UserInfo>

    /**
     * 删除保存的所有历史登录记录
     *
     * @param context 上下文
     */
    abstract fun deleteAllLoginAccountHistory(context: Context)

    /**
     * 删除保存的历史登录记录
     *
     * @param context      上下文
     * @param loginAccount 要删除的指定登录账号
     */
    abstract fun deleteLoginAccountHistory(context: Context, loginAccount: String?)

    /**
     * 显示常见问题页面
     *
     * @param activity 当前Activity
     */
    abstract fun showFAQView(activity: Activity?)

    /**
     * 处理点击Logo的事件
     *
     * @param context 上下文
     */
    abstract fun handleOnClickLogo(context: Context)

    /**
     * 处理长按Logo的事件，开启Log调试模式
     *
     * @param context 上下文
     * @return 是否处理了该事件
     */
    abstract fun handleOnLongClickLogo(context: Context): Boolean

    /**
     * 设置上一次登录的用户信息
     *
     * @param context  上下文
     * @param userInfo 当前的用户信息
     */
    abstract fun setLastLoginUser(context: Context, userInfo: UserInfo)

    /**
     * 获取上一次登录的用户信息
     *
     * @param context 上下文
     * @return UserInfo实体类
     */
    abstract fun getLastLoginUser(context: Context): UserInfo?

    /**
     * 删除上一次登录的用户信息
     *
     * @param context context 上下文
     */
    abstract fun removeLastLoginUser(context: Context)

    /**
     * 展示账号封禁的信息
     *
     * @param activity       上下文
     * @param accountBanInfo 封禁的数据
     */
    abstract fun showAccountBanDialogIfNeed(
        activity: Activity,
        accountBanInfo: AccountBanInfo
    )

    abstract fun setPreRecordPwdState(context: Context, recordState: Boolean)

    abstract fun getPreRecordPwdState(context: Context): Boolean

    abstract fun showPrivacyDialogIfNeed(activity: Activity)

    /**
     * 登录
     */
    abstract fun login(activity: Activity, type: UserType?, params: Bundle?)

    override fun login(
        activity: Activity,
        type: UserType?,
        username: String?,
        pwd: String?,
        callback: RequestCallback<*>?
    ) {
    }

    abstract fun register(activity: Activity, username: String?, pwd: String?)

    override fun doRegisterAction(
        activity: Activity,
        username: String?,
        pwd: String?,
        callback: RequestCallback<*>?
    ) {
    }
}
