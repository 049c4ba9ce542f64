/*
 * Implements the login presenter by handing storage of account history, the last login, the
 * remember-password flag and privacy consent to GM99LoginDao, and handing login, registration and
 * activity results to GM99LoginManager. Service, privacy, FAQ and password-recovery pages open
 * through GM99WebViewUtils. On a successful login or registration the activity is finished, and
 * the status and result map go to the LOGIN callback returned by
 * SDKCallbackInstance.unregisterCallback. close uses the same route to report code -1 with a
 * cancel message. Failures are routed into onError, which opens the ban dialog for ACCOUNT_BAN and
 * otherwise passes the message to BaseLoginManager.
 */
package com.lanrato.riversdk.gm99.login.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.callback.OnFinishedListener
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.util.LogoClickHelper
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager
import com.lanrato.riversdk.gm99.login.view.AccountBanDialog
import com.lanrato.riversdk.gm99.login.view.GM99RegisterDialog
import com.lanrato.riversdk.gm99.login.view.SafetyCertDialog
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils
import com.lanrato.riversdk.r1.manager.BaseLoginManager
import org.json.JSONObject

class GM99LoginPresenterImpl : GM99LoginPresenter() {
    companion object {
        private const val  TAG = "GM99LoginPresenterImpl"
    }

    /**
     * Reports cancellation. The LOGIN callback receives code -1 and the localized r1_user_cancel
     * string first, and only after that is the login activity finished.
     */
    override fun close(activity: Activity) {
        val  callback = SDKCallbackInstance.getInstance()
            .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        CallbackHelper.invokeCallback(
            -1,
            ResourceUtils.getString(
                activity,
                "r1_user_cancel"
            ),
            callback
        )
        ActivityUtils.finishActivity(activity)
    }

    /**
     * The lifecycle hooks do nothing, because this presenter holds no per-activity state to set up
     * or release.
     */
    override fun onCreate(activity: Activity?) {

    }

    override fun onStart(activity: Activity?) {
    }

    override fun onResume(activity: Activity?) {
    }

    override fun onPause(activity: Activity?) {
    }

    override fun onStop(activity: Activity?) {
    }

    override fun onRestart(activity: Activity?) {
    }

    override fun onDestroy(activity: Activity?) {
    }

    override fun getLoginAccountHistoryList(context: Context): List<UserInfo> {
        return GM99LoginDao.getAllAccountInfo(context)
    }

    override fun deleteAllLoginAccountHistory(context: Context) {
        GM99LoginDao.deleteAllAccountInfo(context)
    }

    override fun deleteLoginAccountHistory(context: Context, loginAccount: String?) {
        GM99LoginDao.deleteAccountInfo(context, loginAccount)
    }

    override fun showService(activity: Activity) {
        GM99WebViewUtils.openWebView(activity, GM99URLConstant.userServiceUrl, null)
    }

    /**
     * With a null activity nothing is opened, and the call returns silently.
     */
    override fun showFAQView(activity: Activity?) {
        activity?.let {
            GM99WebViewUtils.openBrowserWithSession(
                activity,
                WebViewUtil.WebType.FAQ,
                null
            )
        }
    }

    override fun showFindPwdDialog(activity: Activity) {
        GM99WebViewUtils.openWebView(
            activity,
            WebViewUtil.WebType.FIND_PWD,
            null
        )
    }

    override fun handleOnClickLogo(context: Context) {
        LogoClickHelper.setClickStatus(context, "1")
    }

    /**
     * Writes log mode 1 through the application context, so the saved setting does not depend on
     * this activity. The method always returns true, so the long press counts as handled.
     */
    override fun handleOnLongClickLogo(context: Context): Boolean {
        LogHelper.saveLogMode(
            context.applicationContext,
            1
        )
        LogHelper.d(TAG, "成功开启log！")

        return true
    }

    /**
     * Username and password are saved as two separate DAO entries. getLastLoginUser reads them
     * back, and removeLastLoginUser overwrites them.
     */
    override fun setLastLoginUser(context: Context, userInfo: UserInfo) {
        GM99LoginDao.setLastLoginAccount(context, userInfo.username)
        GM99LoginDao.setLastLoginPwd(context, userInfo.pwd)
    }

    /**
     * Narrows the nullable base return type and always builds a UserInfo, even when nothing was
     * saved. Callers must therefore inspect its fields instead of checking for null.
     */
    override fun getLastLoginUser(context: Context): UserInfo {
        return UserInfo(
            GM99LoginDao.getLastLoginAccount(context),
            GM99LoginDao.getLastLoginPwd(context))
    }

    /**
     * Clears the last login by writing empty strings over both entries, not by removing them.
     */
    override fun removeLastLoginUser(context: Context) {
        GM99LoginDao.setLastLoginAccount(context, "")
        GM99LoginDao.setLastLoginPwd(context, "")
    }

    /**
     * The dialog is shown every time this is called. The banned account is first recorded in the
     * UserInformation singleton, and the dialog receives this presenter.
     */
    override fun showAccountBanDialogIfNeed(
        activity: Activity,
        accountBanInfo: AccountBanInfo
    ) {
        val userInformation = UserInformation.getInstance()
        userInformation.setLoginAccount(accountBanInfo.getBanAccount())
        val accountBanDialog = AccountBanDialog(activity, accountBanInfo, this)
        accountBanDialog.show()
    }

    override fun showPrivacy(activity: Activity) {
        GM99WebViewUtils.openWebView(
            activity,
            GM99URLConstant.userPrivacyUrl,
            null
        )
    }

    /**
     * The safety dialog appears only when the DAO says privacy should be shown and the user has
     * not yet agreed. For example, show=true with agree=false opens it, while show=true with
     * agree=true skips it.
     */
    override fun showPrivacyDialogIfNeed(activity: Activity) {
        val isShowPrivacy: Boolean = GM99LoginDao.isShowPrivacy(activity)
        val isAgreePrivacy: Boolean = GM99LoginDao.getPrivacyStatus(activity)
        LogHelper.d(
            TAG,
            "showPrivacy isShowPrivacy=$isShowPrivacy isAgreePrivacy=$isAgreePrivacy"
        )
        if (isShowPrivacy && !isAgreePrivacy) {
            val safetyCertDialog = SafetyCertDialog(activity, object : ConfirmCallback() {
                override fun onCancel() {
                    // Declining the privacy terms cancels the whole login through close, so the
                    // game receives the -1 cancel result.
                    close(activity)
                }

                override fun onConfirm() {
                    // Agreement is persisted, so later calls find isAgreePrivacy true and skip the
                    // dialog.
                    GM99LoginDao.setPrivacyStatus(activity, true)
                }
            })
            safetyCertDialog.show(GM99URLConstant.safetyCertUrl)
        }
    }

    override fun setPreRecordPwdState(context: Context, recordState: Boolean) {
        GM99LoginDao.setIsRecord(context, recordState)
    }

    override fun getPreRecordPwdState(context: Context): Boolean {
        return GM99LoginDao.isRecord(context)
    }

    override fun showRegisterDialog(
        activity: Activity,
        isRecord: Boolean,
        iAction: OnFinishedListener
    ) {
        // The dialog gets this presenter so it can call register, and it gets iAction to report
        // its own outcome.
        val dialogRegister = GM99RegisterDialog(activity, this, iAction)
        dialogRegister.show(isRecord)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        GM99LoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Only NORMAL_TYPE takes credentials from the bundle. For example, USER_NAME "a" and PASSWORD
     * "b" are passed on as "a" and "b", while any other type passes null for both and leaves the
     * credentials to the manager.
     */
    override fun login(
        activity: Activity,
        type: UserType?,
        params: Bundle?
    ) {
        var username: String? = null
        var pwd: String? = null
        if (type === UserType.NORMAL_TYPE && params != null) {
            username = params.get(USER_NAME) as String
            pwd = params.get(PASSWORD) as String
        }
        GM99LoginManager.doLoginAction(
            activity,
            false,
            type!!,
            username,
            pwd,
            object : RequestCallback<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    // The activity is finished before the result is delivered, so the game's
                    // callback runs after the login screen is closed.
                    ActivityUtils.finishActivity(activity)
                    val  callback = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    callback.onResult(statusCode, params)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    // Failures and errors share one path, so ban detection and messaging apply to
                    // both.
                    onError(statusCode, errorMsg)
                }

                override fun onError(statusCode: Int, errorMsg: String) {
                    // a ban comes as its JSON (see GM99LoginManager.handleAccountBanIfNeed): the ban dialog shows it
                    if (statusCode == GM99LoginManager.ACCOUNT_BAN) {
                        // The ban JSON is read with optString, so a missing key yields a default
                        // value instead of throwing. Its start date, reason and account fill
                        // AccountBanInfo in that order.
                        val ban = JSONObject(errorMsg)
                        showAccountBanDialogIfNeed(activity, AccountBanInfo(ban.optString("BAN_START_DATE"),
                            ban.optString("BAN_REASON"), ban.optString("LOGIN_ACCOUNT")))
                        // Returning here means a ban shows only its dialog and no toast or guide
                        // dialog.
                        return
                    }
                    // For every status other than a ban, BaseLoginManager decides whether to show
                    // a toast or a guide dialog for the message.
                    BaseLoginManager.toastMsgOrShowGuideDialog(
                        activity,
                        statusCode,
                        errorMsg,
                        true
                    )
                }
            }
        )

    }

    /**
     * Unlike login, registration has no ban branch, so every failure goes straight to
     * BaseLoginManager's message handling.
     */
    override fun register(activity: Activity, username: String?, pwd: String?) {

        GM99LoginManager.doRegisterAction(
            activity,
            username!!,
            pwd!!,
            object : RequestCallback<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    // As in login, the activity closes before the LOGIN callback receives the
                    // status and result map.
                    ActivityUtils.finishActivity(activity)
                    val callback = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    callback.onResult(statusCode, params)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    onError(statusCode, errorMsg)
                }

                override fun onError(statusCode: Int, errorMsg: String) {
                    BaseLoginManager.toastMsgOrShowGuideDialog(
                        activity,
                        statusCode,
                        errorMsg,
                        true
                    )
                }
            }
        )
    }
}
