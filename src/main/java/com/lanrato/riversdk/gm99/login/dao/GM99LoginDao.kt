/*
 * Keeps GM99 login and UI settings in shared preferences. The four overridden get/set methods send
 * their keys to one dedicated pref file, while the first-play account list is stored in
 * RIVERSDK_LOGIN_SP_STORAGE. The last login password is encrypted with CipherUtils on write and
 * decrypted on read. Float view settings are stored as a Gson JSON string and read back the same
 * way.
 */
package com.lanrato.riversdk.gm99.login.dao

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonHolder
import com.lanrato.riversdk.common.utils.PrefUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.util.CipherUtils
import com.lanrato.riversdk.login.BaseLoginDao

object GM99LoginDao : BaseLoginDao() {

    private const val TAG = "GM99LoginDao"

    /**
     * The pref file used by setBool, getBool, setString and getString, and so by every helper here
     * built on them.
     */
    private const val RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME =
        "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME"

    override fun setBool(context: Context, key: String, value: Boolean) {
        PrefUtils.setBoolean(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, value)
    }

    override fun getBool(context: Context, key: String, defaultValue: Boolean): Boolean {
        return PrefUtils.getBoolean(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, defaultValue)
    }

    override fun setString(context: Context, key: String, value: String?) {
        PrefUtils.setString(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, value)
    }

    override fun getString(context: Context, key: String, defaultValue: String): String {
        return PrefUtils.getString(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, defaultValue)
    }

    fun setPrivacyStatus(context: Context, privacyStatus: Boolean) {
        setBool(context, "PREF_IS_AGREE_PRIVACY", privacyStatus)
    }

    fun getPrivacyStatus(context: Context): Boolean {
        // Returns false until a status has been saved.
        return getBool(context, "PREF_IS_AGREE_PRIVACY", false)
    }


    fun setIsShowPrivacy(context: Context, isShowPrivacy: Boolean) {
       return setBool(context, "PREF_IS_SHOW_PRIVACY", isShowPrivacy)
    }

    fun isShowPrivacy(context: Context): Boolean {
        return getBool(context,"PREF_IS_SHOW_PRIVACY",false)
    }

    fun addFirstPlayLoginAccount(context: Context, loginAccount: String) {
        // An empty account name is ignored, so it never enters the list.
        if (StringUtils.isEmpty(loginAccount)) {
            return
        }
        // Stored as one comma-joined string with a leading comma. For example, adding "a" then "b"
        // gives ",a,b". An account already in the list (the whole name between commas) is not added again.
        var firstPlayPrefs =
            PrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_PLAY", "")
        if (StringUtils.isNotEmpty(firstPlayPrefs)) {
            // The added trailing comma lets the last entry match as well. For example, ",a,b"
            // becomes ",a,b," and so contains ",b,".
            if ("$firstPlayPrefs,".contains(",$loginAccount,")) {
                return
            }
            firstPlayPrefs = "$firstPlayPrefs,$loginAccount"
        } else {
            firstPlayPrefs = ",$loginAccount"
        }
        PrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_PLAY", firstPlayPrefs)
    }

    fun loginAccountHasPlayed(context: Context, loginAccount: String): Boolean {
        if (StringUtils.isEmpty(loginAccount)) {
            return false
        }
        val firstPlayPrefs: String? =
            PrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_PLAY", "")
        // Uses the same whole-name check as addFirstPlayLoginAccount. With nothing stored, the
        // string checked is ",", so no account matches.
        return "$firstPlayPrefs,".contains(",$loginAccount,")
    }

    override fun getLastLoginPwd(context: Context?): String {
        // An empty stored value is returned as is, without decrypting.
        var lastLoginPwd = super.getLastLoginPwd(context)
        if (StringUtils.isNotEmpty(lastLoginPwd)) {
            lastLoginPwd = CipherUtils.getInstance().decrypt(lastLoginPwd)
        }
        return lastLoginPwd
    }

    override fun setLastLoginPwd(context: Context?, pwd: String?) {
        var entryPwd = pwd
        // A null or empty password is passed to the base class without encryption.
        if (StringUtils.isNotEmpty(pwd)) {
            entryPwd = CipherUtils.getInstance().encrypt(entryPwd)
        }
        super.setLastLoginPwd(context, entryPwd)
    }

    fun setIsRecord(context: Context, isRecord: Boolean) {
        return setBool(context, "RECORD_RECORD_USER_INFO", isRecord)
    }

    fun isRecord(context: Context): Boolean {
        // Recording is on by default until it is saved as false.
        return getBool(context, "RECORD_RECORD_USER_INFO", true)
    }

    override fun updateUserProfileInMemory(
        context: Context,
        username: String?,
        pwd: String?,
        userType: UserType?
    ) {
        // Credentials are saved only when all four conditions hold. For example, a NORMAL_TYPE
        // user with name "a" and password "p" is skipped if isRecord is false.
        if (UserType.NORMAL_TYPE == userType && StringUtils.isNotEmpty(username)
            && StringUtils.isNotEmpty(pwd)
            && isRecord(context)
        ) {
            setLastLoginAccount(context, username)
            setLastLoginPwd(context, pwd)
            addAccountInfo(context, username, pwd)
        }
        // These two lines run for every user type, even when no credentials were saved.
        setUserType(context, userType)
        setAutoLoginFlag(context, true)
    }

    /**
     * 浮标功能配置
     */
    fun setFloatViewFunInfo(context: Context, functionInfo: FunctionInfo?) {
        if(functionInfo != null) {
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO",GsonHolder.getGson().toJson(functionInfo))
        } else {
            // A null value is stored as an empty string, which getFloatViewFunInfo reads back as
            // null.
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO","")
        }
    }

    /**
     * 保存浮标网页Url
     */
    fun setWebFloatViewUrl(context: Context, url: String?) {
        setString(context, "PREF_FLOAT_VIEW_URL",url)
    }


    fun getWebFloatViewUrl(context: Context): String {
        return getString(context, "PREF_FLOAT_VIEW_URL","")
    }


    /**
     * 浮标配置
     */
    fun getFloatViewFunInfo(context: Context): FunctionInfo? {
        val floatViewFunInfo  =  getString(context, "PREF_FLOAT_VIEW_FUN_INFO","")
        // Returns null when nothing was saved or the saved value was cleared.
        if (StringUtils.isEmpty(floatViewFunInfo)) {
            return null
        }
        // Malformed JSON is logged, and the method returns null instead of throwing.
        try {
            return GsonHolder.getGson().fromJson(floatViewFunInfo, FunctionInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG,"getFloatViewFunInfo error:$e")
        }
        return null
    }
}
