/*
 * Drives account login for the SDK. It picks a login path from a stored or given UserType, builds
 * a signed request Bundle for the password, guest, register, Facebook or Huawei endpoint, and
 * sends it through HttpRequestManager wrapped in LoginNetCallback. Parsed responses go to
 * handleServerReturnSuccess, which either saves the profile through GM99LoginDao and hands the
 * game a flat string map, or routes to loginFailedCallback for ban handling, a Facebook token
 * retry or a plain failure. A showLoginViewIfNeeded flag passed along each login path decides
 * whether a failure reopens SDKLoginActivity with a toast or goes back to the caller's callback.
 * Logout resets the stored type and auto-login flag that doAutoLoginAction reads first.
 */
package com.lanrato.riversdk.gm99.login.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.r1.manager.BaseLoginManager
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.NetworkUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.login.view.WelcomeToast
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.event.EventManager
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenterImpl
import com.lanrato.riversdk.gm99.login.view.AccountWarnDialog
import com.lanrato.riversdk.login.BaseLoginDao
import com.lanrato.riversdk.login2.LoginNetCallback
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * A singleton with no mutable fields of its own; login state is read from and written to
 * UserInformation, SdkInformation and GM99LoginDao, so calls from different screens share that
 * state.
 */
object GM99LoginManager : BaseLoginManager() {

    private const val TAG = "GM99LoginManager"

    /**
     * Compared as a string against the ERROR_CODE field of a failed Facebook login; a match makes
     * handleFBServerReturnFailed log the Facebook session out and run authorisation again instead
     * of failing.
     */
    private const val FACEBOOK_TOKEN_EXPIRE_CODE = "190"
    /**
     * Status given to onFailure when the server marks the account as banned and no login view is
     * shown; the message is then a JSON string with the ban details, not plain text.
     */
    const val ACCOUNT_BAN = -50002

    /**
     * Reads the flag kept by GM99LoginDao; the private logout sets it to false, so after a logout
     * this returns false until something stores true again.
     */
    fun canAutoLogin(context: Context): Boolean {
        return GM99LoginDao.getAutoLoginFlag(context)
    }

    /**
     * 根据上次登录的方式直接执行自动登录
     */
    fun doAutoLoginAction(
            activity: Activity, showLoginViewIfNeeded: Boolean, callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "doAutoLoginAction activity=$activity showLoginViewIfNeeded=$showLoginViewIfNeeded callback=$callback"
        )
        // Tracked before any check, so a login_start event is recorded even when the flow ends at
        // the login screen.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start",
                LinkedHashMap()
        )
        // 1.判断是否可以自动登录
        val canDoAutoLogin = canAutoLogin(activity)

        // Without the flag the login screen opens whatever showLoginViewIfNeeded says, and the
        // callback is not called on this path.
        if (!canDoAutoLogin) {
            presentLoginView(activity)
            return
        }

        // 2.获得上次登录方式
        val lastLoginAccountType = GM99LoginDao.getUserType(activity)
        // A missing or empty stored type stays NULL_TYPE, which doLoginAction sends to its else
        // branch and so to the login screen.
        var userType = UserType.NULL_TYPE
        if (StringUtils.isNotEmpty(lastLoginAccountType)) {
            userType = UserType.toUserType(lastLoginAccountType)
        }
        var loginAccount: String? = null
        var loginPwd: String? = null
        // Only the password type needs stored credentials; the other types authenticate through
        // their own flows, so account and password stay null for them.
        if (userType == UserType.NORMAL_TYPE) {
            loginAccount = GM99LoginDao.getLastLoginAccount(activity)
            loginPwd = GM99LoginDao.getLastLoginPwd(activity)
        }

        // 3.请求用户记录的上次登录时使用登录方式去完成登录操作
        doLoginAction(activity, showLoginViewIfNeeded, userType, loginAccount, loginPwd, callback)
    }

    fun doLoginAction(
            activity: Activity, showLoginViewIfNeeded: Boolean, loginType: UserType,
            callback: RequestCallback<Map<String, String>>
    ) {
        // With empty strings, a NORMAL_TYPE call through this overload always fails the empty
        // check and opens the login screen; the other types ignore the credentials.
        doLoginAction(activity, showLoginViewIfNeeded, loginType, "", "", callback)
    }

    fun doLoginAction(
            activity: Activity, showLoginViewIfNeeded: Boolean, loginType: UserType,
            username: String?, pwd: String?, callback: RequestCallback<Map<String, String>>
    ) {

        LogHelper.d(
            TAG,
            "doLoginAction activity=$activity showLoginViewIfNeeded=$showLoginViewIfNeeded "
                    + "loginType=$loginType username=$username pwd=*** callback=$callback"
        )

        // Fails before any request with status 10001 and a localized message, the same status
        // netErrorCallback uses, so callers see offline and transport errors alike.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            val networkError = activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice"))
            callback.onError(10001, networkError)
            return
        }
        when (loginType) {
            UserType.NORMAL_TYPE -> {
                // 判断用户名 密码不为空
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
                    LogHelper.i(TAG, "doLoginAction the username or pwd is empty!")
                    // The callback is not invoked here; the flow continues inside the login
                    // screen.
                    presentLoginView(activity)
                    return
                }
                normalLogin(activity, showLoginViewIfNeeded, username!!, pwd!!, callback)
            }
            UserType.FACEBOOK_TYPE -> {
                // Only the Facebook branch records an auth event before calling auth; the Huawei
                // branch goes straight to auth.
                trackAuth(UserType.FACEBOOK_TYPE)
                auth(activity, UserType.FACEBOOK_TYPE, showLoginViewIfNeeded, Bundle.EMPTY, callback)
            }
            UserType.HUAWEI_TYPE -> {
                auth(activity, UserType.HUAWEI_TYPE, showLoginViewIfNeeded, Bundle.EMPTY, callback)
            }
            // Guest login needs no credentials; any type not listed, including NULL_TYPE, opens
            // the login screen.
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, showLoginViewIfNeeded, callback)
            else -> presentLoginView(activity)
        }
    }

    private fun normalLogin(
            activity: Activity, showLoginViewIfNeeded: Boolean,
            username: String,
            pwd: String, callback: RequestCallback<Map<String, String>>
    ) {
        // Set before the request is sent, so it holds this value whatever the response turns out
        // to be.
        UserInformation.getInstance().setThirdPlatform("gm99")
        val timestamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        // The signed string joins username, password, game code, timestamp and the SECRETKEY value
        // with no separators, in that order; the same timestamp variable is also sent as
        // timeStamp, so both come from this one call.
        val sign =
                SignUtils.sign(username + pwd + gameCode + timestamp + SDKInformation.getInstance().dataMap.getStringData(
                    "SECRETKEY"
                ))

        // The capacity is only an initial size hint; six keys are stored.
        val bundle = Bundle(8)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("loginName", username)
        bundle.putString("loginPwd", pwd)
        bundle.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
        bundle.putString("sign", sign)

        val url = GM99URLConstant.normalLoginUrl
        val requestEntity = RequestEntity.obtain(bundle)
        val loginType = UserType.NORMAL_TYPE

        // Transport errors go to netErrorCallback; any parsed response, including a server-side
        // rejection, goes to handleServerReturnSuccess, which checks the result field itself.
        HttpRequestManager.getInstance().sendRequest(activity, url, requestEntity, true, LoginNetCallback(loginType, object : ResultCallback<JSONObject> {
            override fun callbackError(error: String) {
                netErrorCallback(activity, showLoginViewIfNeeded, error, callback)
            }

            override fun callbackSuccess(t: JSONObject) {
                handleServerReturnSuccess(
                    activity, showLoginViewIfNeeded, false, UserType.NORMAL_TYPE, username, pwd, t, callback
                )
            }
        }))
        // Runs once sendRequest returns, on every attempt, whatever the later response.
        trackRequestLogin(loginType)
    }

    private fun directLogin(
            activity: Activity, showLoginViewIfNeeded: Boolean, callback: RequestCallback<Map<String, String>>
    ) {
        // The guest path signs with the gpId instead of an account and sends the memoryInfo value
        // as loginId; loginId is not part of the signature.
        UserInformation.getInstance().setThirdPlatform("mac")
        val timestamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gpid = SDKInformation.getInstance().gpId
        val sign = SignUtils.sign(gpid + gameCode + timestamp + SDKInformation.getInstance().dataMap.getStringData(
            "SECRETKEY"
        ))

        val bundle = Bundle(8)
        bundle.putString("loginId", SDKInformation.getInstance().memoryInfo)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("gpid", gpid)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", gameId)
        bundle.putString("sign", sign)

        val url = GM99URLConstant.guestLoginUrl
        val requestEntity = RequestEntity.obtain(bundle)
        val loginType = UserType.ANYNOMOUS_TYPE

        HttpRequestManager.getInstance().sendRequest(activity, url, requestEntity, true, LoginNetCallback(loginType, object : ResultCallback<JSONObject> {
            override fun callbackError(error: String) {
                netErrorCallback(activity, showLoginViewIfNeeded, error, callback)
            }

            override fun callbackSuccess(t: JSONObject) {
                // Guest logins pass empty username and password, so the profile update that
                // follows carries no credentials.
                handleServerReturnSuccess(
                    activity, showLoginViewIfNeeded, false, UserType.ANYNOMOUS_TYPE, "", "", t, callback
                )
            }
        }))
        trackRequestLogin(loginType)
    }

    /**
     * Registers a password account and treats the reply as a login. fromRegister is true, so a
     * success always tracks a register event. showLoginViewIfNeeded is fixed to false, so every
     * failure, a ban included, reaches the callback rather than the login screen.
     */
    fun doRegisterAction(
            activity: Activity, username: String,
            pwd: String, callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "doRegisterAction activity=$activity username=$username pwd=*** callback=$callback"
        )
        val timestamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        // Uses the same field order as the signature in normalLogin.
        val sign =
                SignUtils.sign(username + pwd + gameCode + timestamp + SDKInformation.getInstance().dataMap.getStringData(
                    "SECRETKEY"
                ))

        val bundle = Bundle(8)
        bundle.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("sign", sign)
        bundle.putString("loginName", username)
        bundle.putString("loginPwd", pwd)

        val url = GM99URLConstant.registerLoginUrl
        val entity = RequestEntity.obtain(bundle)
        val loginType = UserType.NORMAL_TYPE

        val netCallback = object : ResultCallback<JSONObject> {
            override fun callbackSuccess(t: JSONObject) {
                handleServerReturnSuccess(
                    activity, false, true, UserType.NORMAL_TYPE, username, pwd, t, callback
                )
            }

            override fun callbackError(error: String) {
                netErrorCallback(activity, false, error, callback)
            }
        }

        val loginNetCallback = LoginNetCallback(loginType, netCallback)
        // Called before sendRequest, so the mark is in place before any response can reach the
        // wrapper.
        loginNetCallback.markRegistering()

        HttpRequestManager.getInstance().sendRequest(activity, url, entity, true, loginNetCallback)
        trackRequestLogin(loginType)
    }

    /**
     * 判断用户的账号是否进行绑定
     * 1 为已经绑定
     * 0 为未绑定
     * userBindStatusUrl
     *
     * @param activity
     * @param callBack
     */
    fun getUserBindStatus(activity: Activity, callBack: RequestCallback<JSONObject>) {
        // The current user's loginAccount2 is both signed and sent as loginName; it is read twice
        // from UserInformation.
        val timestamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val sign = SignUtils.sign(UserInformation.getInstance().loginAccount2 + gameCode + timestamp + SDKInformation.getInstance().dataMap.getStringData(
            "SECRETKEY"
        ))
        val url = GM99URLConstant.userBindStatusUrl
        val loginName: String = UserInformation.getInstance().loginAccount2

        val bundle = Bundle(8)
        bundle.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("sign", sign)
        bundle.putString("loginName", loginName)
        val requestEntity = RequestEntity.obtain(bundle)

        // Uses a plain ResultCallback rather than LoginNetCallback; transport errors reach the
        // caller as onError with status 10001.
        HttpRequestManager.getInstance().sendRequest(
            activity, url, requestEntity, true, object : ResultCallback<JSONObject> {
                override fun callbackSuccess(t: JSONObject) {
                    LogHelper.i(
                        TAG,
                        "getUserBindStatus callbackSuccess result:"
                                + StringUtils.toJsonString(t)
                    )
                    handleCheckUserBindServerSucc(t, callBack)
                }

                override fun callbackError(error: String) {
                    LogHelper.e(TAG, "getUserBindStatus error :$error")
                    callBack.onError(10001, error)
                }
            }
        )
    }

    /**
     * A missing data object gives onFailure(0, msg). An IS_BINDING of 0, or a missing one since
     * optInt then returns 0, marks the user unbound and gives onFailure(90001, msg). Any other
     * value stores BINDING_USER and gives onSuccess(90000, data). A null result calls nothing.
     */
    fun handleCheckUserBindServerSucc(result: JSONObject?, callBack: RequestCallback<JSONObject>) {
        if (null != result) {
            val msg = result.optString("msg")
            val data = result.optJSONObject("data")
            if (data != null) {
                val bindStatus = data.optInt("IS_BINDING")
                LogHelper.i(TAG, "upgradeAccount bindStatus:$bindStatus")
                val userInformation = UserInformation.getInstance()
                if (bindStatus == 0) {
                    //未绑定
                    userInformation.setBind(false)
                    callBack.onFailure(90001, msg)
                } else {
                    //已经绑定
                    userInformation.setBind(true)
                    val bindingUser = data.optString("BINDING_USER")
                    userInformation.setBindingUser(bindingUser)
                    callBack.onSuccess(90000, data)
                }
            } else {
                callBack.onFailure(0, msg)
            }
        }
    }

    /**
     * Logs out using the type of the current in-memory user, so a Facebook user also loses the
     * Facebook authorisation.
     */
    fun logout(context: Context, callback: RequestCallback<Map<String, String>>) {
        LogHelper.d(TAG, "logout context=$context callback=$callback")
        logout(context, UserInformation.getInstance().userType, callback)
    }

    fun presentLoginView(activity: Activity) {
        presentLoginView(activity, null)
    }

    /**
     * The IVIEW_CLASS_PATH extra gives SDKLoginActivity the view class name as a string; the
     * optional bundle, such as ACCOUNT_BAN_INFO from the ban path, is merged into the same Intent.
     */
    fun presentLoginView(activity: Activity, bundle: Bundle?) {
        LogHelper.d(TAG, "presentLoginView activity=$activity bundle=$bundle")
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.gm99.login.view.GM99LoginView")
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        activity.startActivity(intent)
    }

    /**
     * Registration and login failures are tracked separately; a login failure is recorded twice,
     * once plain and once tagged request_login_api, both with code 10002.
     */
    private fun reportLoginFailed(
            loginType: UserType, fromRegister: Boolean, errorMsg: String
    ) {
        if (fromRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, errorMsg)
        } else {
            // track login failed
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, 10002, errorMsg)
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, "request_login_api", 10002, errorMsg)
        }
    }

    // 登录失败回调处理提取
    private fun loginFailedCallback(
            activity: Activity, loginType: UserType, showLoginViewIfNeeded: Boolean,
            fromRegister: Boolean, errorCode: Int, errorMsg: String,
            errorInfo: JSONObject?, callback: RequestCallback<Map<String, String>>
    ) {
        // Tracked before any branching, so the failure is recorded even when a ban screen or a
        // Facebook retry follows. The order after that is ban check, then login screen, then plain
        // failure when there is no error data, then per-type handling.
        reportLoginFailed(loginType, fromRegister, errorMsg)
        if (handleAccountBanIfNeed(activity, showLoginViewIfNeeded, errorMsg, errorInfo, callback)) {
            // 被封号页面提示用户
            return
        }
        // A Facebook failure carrying ERROR_CODE 190 reaches the retry only when this flag is
        // false; with the flag true the user gets just a toast and the login screen.
        if (showLoginViewIfNeeded) {
            ToastUtil.toastByData(activity, errorMsg)
            presentLoginView(activity)
        } else if (errorInfo == null) {
            // errorInfo为空，直接返回失败给到游戏
            callback.onFailure(errorCode, errorMsg)
        } else {
            when (loginType) {
                UserType.FACEBOOK_TYPE -> {
                    val code = errorInfo.optString("ERROR_CODE")
                    handleFBServerReturnFailed(activity, code, errorMsg, callback)
                }
                else -> callback.onFailure(errorCode, errorMsg)
            }
        }
    }

    /**
     * Returns true when errorInfo has ACCOUNT_BAN equal to "1", after opening the login screen
     * with the ban details or failing the callback with ACCOUNT_BAN. False leaves all handling to
     * the caller.
     */
    private fun handleAccountBanIfNeed(
            activity: Activity,
            showLoginViewIfNeeded: Boolean, errorMsg: String, errorInfo: JSONObject?, callback: RequestCallback<Map<String, String>>
    ): Boolean {
        // 判断是不是被封号
        if (null != errorInfo && "1" == errorInfo.optString("ACCOUNT_BAN")) {
            // 封号处理
            val warnData = JSONObject()
            // optString copies missing fields over as empty strings, so the JSON always has all
            // four keys.
            warnData.put("BAN_START_DATE", errorInfo.optString("BAN_START_DATE"))
            warnData.put("BAN_REASON", errorInfo.optString("BAN_REASON"))
            warnData.put("LOGIN_ACCOUNT", errorInfo.optString("LOGIN_ACCOUNT"))
            warnData.put("msg", errorMsg)
            // The four fields travel as one JSON string, so the login screen and the game receive
            // the same text.
            val warnInfo = warnData.toString()
            if (showLoginViewIfNeeded) {
                val banBundle = Bundle(4)
                banBundle.putString("ACCOUNT_BAN_INFO", warnInfo)
                presentLoginView(activity, banBundle)
            } else {
                callback.onFailure(ACCOUNT_BAN, warnInfo)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * @param activity
     * @param showLoginViewIfNeeded
     * @param fromRegister  是否是从注册界面过来的登陆请求
     * @param userType
     * @param serverRes
     * @param callback
     */
    private fun handleServerReturnSuccess(
            activity: Activity,
            showLoginViewIfNeeded: Boolean, fromRegister: Boolean, userType: UserType,
            username: String, pwd: String,
            serverRes: JSONObject, callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "handleServerReturnSuccess activity=$activity showLoginViewIfNeeded=$showLoginViewIfNeeded "
                    + "isRegister=$fromRegister userType=$userType username=$username"
                    + " password=*** serverRes=$serverRes callback=$callback"
        )
        // optInt and optString give 0 and an empty string for absent fields, so a response without
        // result takes the failure path with errorCode 0.
        val result = serverRes.optInt("result")
        val msg = serverRes.optString("msg")
        val content = serverRes.optJSONObject("data")
        // Success needs both result 1 and a data object; result 1 without data is handled as a
        // failure whose errorInfo is null.
        if (result == 1 && content != null) {
            // Server Success
            GM99LoginDao.updateUserProfileInApps(activity, userType, content)
            GM99LoginDao.updateUserProfileInMemory(activity, username, pwd, userType)
            val loginAccount = content.optString("LOGIN_ACCOUNT")
            // A first password login of account A, not from registration, finds A unplayed, tracks
            // a register event and records A. A second login of A finds it played and tracks
            // nothing. Registration always tracks and also records the account.
            val loginAccountHasPlayed = GM99LoginDao.loginAccountHasPlayed(activity, loginAccount)
            var needTrackSDKRegisterEvent = if (fromRegister || !loginAccountHasPlayed) {
                true
            } else {
                false
            }
            if (needTrackSDKRegisterEvent) {
                // event register
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
                GM99LoginDao.addFirstPlayLoginAccount(activity, loginAccount)
            }

            // Called after both profile updates and the register tracking, so onSuccess comes
            // last.
            loginSuccessCallback(userType, msg, content, callback)
        } else {
            loginFailedCallback(
                activity, userType, showLoginViewIfNeeded, fromRegister, 0, msg, content, callback
            )
        }
    }

    fun showWelcomeToast(activity: Activity, accountName: String) {
        // Layout and view names go to WelcomeToast as plain strings.
        val welcomeToast = WelcomeToast(activity, "a1_sdk_dialog_welcome", "tvAccount")
        welcomeToast.show(accountName)
    }

    /**
     * Transport failures never reach loginFailedCallback, so they are not tracked as login
     * failures and skip ban handling. With the flag set the user sees the error text and the login
     * screen; otherwise the callback gets onError 10001.
     */
    private fun netErrorCallback(
            activity: Activity, showLoginViewIfNeeded: Boolean, error: String,
            callback: RequestCallback<Map<String, String>>
    ) {
        if (showLoginViewIfNeeded) {
            ToastUtil.toastByData(activity, error)
            presentLoginView(activity)
        } else {
            callback.onError(10001, error)
        }
    }

    private fun loginSuccessCallback(
            userType: UserType, msg: String, content: JSONObject,
            callback: RequestCallback<Map<String, String>>
    ) {
        // Every server value comes from optString, so a missing field gives an empty string, not a
        // missing key; status is always 1. The accountBan and banStartDate keys are the ones
        // showBanAccountDialogIfNeed reads.
        val data = HashMap<String, String>(32)
        data["userType"] = userType.toString()
        data["msg"] = msg
        val userId = content.optString("ID")
        data["userId"] = userId
        data["loginAccount"] = content.optString("LOGIN_ACCOUNT")
        data["sign"] = content.optString("GAME_TOKEN")
        data["timeStamp"] = content.optString("TIMESTAMP")
        data["device"] = SDKInformation.getInstance().deviceBrandName
        data["gameCode"] = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        // channelId is read from dataBundle, unlike the other configuration values, which come
        // from dataMap.
        data["channelId"] = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.PublishPlatform")
        data["remark"] = content.optString("REMARK")
        data["accountBan"] = content.optString("ACCOUNT_BAN")
        data["banStartDate"] = content.optString("BAN_START_DATE")
        data["banReason"] = content.optString("BAN_REASON")
        data["is_upgrade"] = content.optString("IS_BINDING")
        data["upgrade_name"] = content.optString("BINDING_USER")
        // Holds the result of checkFirstLogin for this user id, converted to a string.
        data["fromPreRegister"] = UserInformation.getInstance().checkFirstLogin(userId).toString()
        callback.onSuccess(1, data)
    }

    private fun handleFBServerReturnFailed(
            activity: Activity, errorCode: String,
            errorMsg: String, callback: RequestCallback<Map<String, String>>
    ) {
        // Only the token-expiry code starts a retry. The Facebook session is logged out, and on
        // its success auth runs again with the caller's callback; other codes fail with status 0.
        // The private logout only ever calls onSuccess, so the retry always follows.
        if (FACEBOOK_TOKEN_EXPIRE_CODE == errorCode) {
            logout(activity, UserType.FACEBOOK_TYPE, object : RequestCallback<Map<String, String>> {
                override fun onSuccess(status: Int, data: Map<String, String>) {
                    auth(activity, UserType.FACEBOOK_TYPE, callback)
                }

                override fun onError(status: Int, errorMsg: String) {
                    callback.onError(status, errorMsg)
                }

                override fun onFailure(status: Int, errorMsg: String) {
                    callback.onFailure(status, errorMsg)
                }
            })
        } else {
            callback.onFailure(0, errorMsg)
        }
    }

    /**
     * The dialog opens only when accountBan is "1" and banStartDate is non-empty.
     * TextUtils.isEmpty treats null as empty, so the non-null assertion below cannot fail. The
     * data map is shaped like the one built by loginSuccessCallback.
     */
    fun showBanAccountDialogIfNeed(activity: Activity, data: Map<String, String>) {
        val banStartDate = data["banStartDate"]
        if ("1" == data["accountBan"] && !TextUtils.isEmpty(banStartDate)) {
            // Uses dataMap.get rather than getStringData; only game code mus gets the
            // a1_mus_dialog style, and every other code passes null.
            val dialogStyle = if ("mus" == SDKInformation.getInstance().dataMap.get("GAMECODE")) {
                "a1_mus_dialog"
            } else {
                null
            }
            val dialog = AccountWarnDialog(activity, banStartDate!!, dialogStyle, GM99LoginPresenterImpl())
            dialog.show()
        }
    }

    /**
     * isAutoLogin stands in for showLoginViewIfNeeded, so when it is true every failure, network
     * or server, opens the login screen instead of calling the callback.
     */
    override fun requestServerForFacebook(
            activity: Activity, fbUserId: String,
            accessToken: String, businessToken: String, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("fb")
        val timestamp = ActivityUtils.getTimeStamp()
        val appId = SDKInformation.getInstance().dataMap.getStringData("FACEBOOK_APP_ID")
        // The signature covers app id, access token, business token, timestamp and secret key,
        // joined in that order with no separators.
        val sessionSign = SignUtils.sign(
                appId + accessToken + businessToken + timestamp +
                        SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        )

        val bundle = Bundle(8)
        bundle.putString("accessToken", accessToken)
        bundle.putString("appId", appId)
        bundle.putString("businessToken", businessToken)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("gameCode", SDKInformation.getInstance().dataMap.getStringData("GAMECODE"))
        bundle.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
        bundle.putString("sign", sessionSign)

        val url = GM99URLConstant.FBLoginUrl
        val entity = RequestEntity.obtain(bundle)
        val loginType = UserType.FACEBOOK_TYPE

        HttpRequestManager.getInstance().sendRequest(activity, url, entity, true, LoginNetCallback(loginType, object : ResultCallback<JSONObject> {
            override fun callbackError(error: String) {
                netErrorCallback(activity, isAutoLogin, error, callback)
            }

            override fun callbackSuccess(t: JSONObject) {
                handleServerReturnSuccess(
                    activity, isAutoLogin, false, UserType.FACEBOOK_TYPE, "", "", t, callback
                )
            }
        }))
        trackRequestLogin(loginType)
    }

    override fun requestServerForHuawei(
            activity: Activity, ts: String, playerId: String, playerLevel: String,
            playerSign: String, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>
    ) {
        // Set before the request, as in the other login paths.
        UserInformation.getInstance().setThirdPlatform("huawei")
        val timestamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val huaweiConfig = SDKInformation.getInstance().dataBundle.getStringData("com.huawei.hms.client.appid")
        // skip the first 6 characters of the configured value to get the app id
        val appId = try {
            huaweiConfig.substring(6)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "original text:$huaweiConfig huaweiConfig.subString exception:${e.message}")
            ""
        }
        // Signed fields are app id, player id, player sign, game code, timestamp and secret key;
        // ts and playerLevel are sent but not signed.
        val sign = SignUtils.sign(
                appId + playerId + playerSign + gameCode + timestamp + secretKey
        )

        // The capacity is only a size hint; nine keys are stored.
        val bundle = Bundle(16)
        bundle.putString("appId", appId)
        bundle.putString("ts", ts)
        bundle.putString("playerId", playerId)
        bundle.putString("playerLevel", playerLevel)
        bundle.putString("playerSign", playerSign)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
        bundle.putString("sign", sign)

        val url = GM99URLConstant.huaweiLoginUrl
        val entity = RequestEntity.obtain(bundle)
        val loginType = UserType.HUAWEI_TYPE

        // As with Facebook, isAutoLogin decides whether failures go to the login screen or to the
        // callback.
        HttpRequestManager.getInstance().sendRequest(activity, url, entity, true, LoginNetCallback(loginType, object : ResultCallback<JSONObject> {
            override fun callbackError(error: String) {
                netErrorCallback(activity, isAutoLogin, error, callback)
            }

            override fun callbackSuccess(t: JSONObject) {
                handleServerReturnSuccess(
                    activity, isAutoLogin, false, UserType.HUAWEI_TYPE, "", "", t, callback
                )
            }
        }))
        trackRequestLogin(loginType)
    }

    /**
     * Drops the Facebook authorisation when needed, which requires context to be an Activity
     * because of the cast, then clears in-memory data and stored data. Turning the auto-login flag
     * off and the stored type to NULL_TYPE makes the next doAutoLoginAction open the login screen.
     */
    private fun logout(context: Context, userType: UserType, callback: RequestCallback<Map<String, String>>) {
        if (UserType.FACEBOOK_TYPE == userType) {
            // remove Facebook authorization
            delAuth(context as Activity, userType, null)
        }

        // clear memory profile
        UserInformation.getInstance().clearLoginData()

        // clean apps profile
        val dao: BaseLoginDao = GM99LoginDao
        dao.clearRealtimeLoginData(context)
        dao.setAutoLoginFlag(context, false)
        dao.setUserType(context, UserType.NULL_TYPE)
        // onSuccess is always called with status 1 and an empty map, before event 9901 is posted.
        callback.onSuccess(1, LinkedHashMap())
        EventManager.getInstance().postEvent(9901, LinkedHashMap())
    }
}
