/*
 * Keeps login state in two named preference stores through PrefUtils. RIVERSDK_LOGIN_SP_STORAGE
 * holds values kept across sessions: the last account and password, remembered accounts, flags,
 * the auth token, DMM ids, deeplink, app language and orientation.
 * RIVERSDK_REALITIME_LOGIN_SP_STORAGE holds the current session (user id, account, tokens, role,
 * bind state), and clearRealtimeLoginData wipes it in one call. Most methods pair a getter and
 * setter over one key, while several keys are written together by bundle methods and read back by
 * single-key getters. updateUserProfileInApps copies a login response into the UserInformation
 * singleton and the session store, and updateUserProfileInMemory records the account side in the
 * persistent store.
 */
package com.lanrato.riversdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.KeyValueStore;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.CipherUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseLoginDao implements KeyValueStore {

    public static final String TAG = "LoginDao";

    /**
     * The two store names are protected and not final, so a subclass can point every accessor in
     * this class at other stores.
     */
    protected static String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
    protected static String RIVERSDK_REALITIME_LOGIN_SP_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
    /**
     * Cap on the remembered-account list under PREF_ACCOUNTS, applied by addAccountInfo when it
     * adds an account that is not yet listed.
     */
    public static final int LIMIT_ACCOUNTS = 3; // 最多存储3条用户名

    /**
     * The KeyValueStore methods do nothing here: the setters store nothing, and the getters ignore
     * defaultValue and return null, false or 0. Data goes through the named accessors below
     * instead.
     */
    @Override
    public void setString(Context context, String key, String value) {
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
    }

    @Override
    public void setInt(Context context, String key, int value) {
    }

    @Override
    public void setLong(Context context, String key, long value) {
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return false;
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return 0;
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return 0;
    }

    @Override
    public void setBundle(Context context, Bundle data) {

    }

    // 记录上次登录的账号
    public String getLastLoginAccount(Context cx) {
        // Reads the persistent store; PREF_USERNAME in the session store is a separate value, read
        // by getLoginAccount.
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERNAME", "");
    }

    public void setLastLoginAccount(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERNAME", value);
    }

    public String getLastLoginPwd(Context cx) {
        // Returned as stored; unlike the PREF_ACCOUNTS entries, this value is not passed through
        // CipherUtils.
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", "");
    }

    public void setLastLoginPwd(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", value);
    }

    // 登录类型
    public String getUserType(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERTYPE", "");
    }

    public void setUserType(Context cx, UserType userType) {
        // A null type leaves the stored value unchanged.
        if (userType != null) {
            PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERTYPE", userType.toString());
        }
    }

    // 当前登录类型
    public UserType getCurUserType(Context cx) {
        // When the key is missing, the string of UserType.NULL_TYPE is used, so the converter gets
        // a value to map.
        return UserType.toUserType(PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,
                "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    public void setCurUserType(Context cx, UserType userType) {
        if (userType != null) {
            PrefUtils.putString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    // 是否自动登录
    public boolean getAutoLoginFlag(Context cx) {
        return PrefUtils.getBoolean(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", false);
    }

    public void setAutoLoginFlag(Context cx, boolean value) {
        PrefUtils.putBoolean(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", value);
    }

    // 是否需要首次登录逻辑
    public int getFirstLoginFlag(Context cx) {
        // Defaults to 1 when the key was never written.
        return PrefUtils.getInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void setFirstLoginFlag(Context cx, int value) {
        PrefUtils.putInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGON_FLAG", value);
    }

    // thridplatform
    public String getThridPlatform(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_THRID_PLATFORM", "");
    }

    public void setThridPlatform(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_THRID_PLATFORM", value);
    }

    // userId
    public String getUserId(Context cx) {
        // Kept in the session store, so clearRealtimeLoginData resets it to the empty default.
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERID", "");
    }

    public void setUserId(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERID", value);
    }

    // fristLoginUid
    public String getFirstLoginUid(Context cx) {
        // Kept in the persistent store, so it survives clearRealtimeLoginData, unlike getUserId.
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_USERID", "");
    }

    public void setFirstLoginUid(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_USERID", value);
    }

    // fristLoginAccount
    public String getFirstLoginAccount(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void setFirstLoginAccount(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGINACCOUNT", value);
    }

    // loginAccount
    public String getLoginAccount(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERNAME", "");
    }

    public void setLoginAccount(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERNAME", value);
    }

    // acctionList
    public void addAccountInfo(Context cx, String account, String pwd) {
        // Both parts are required; an empty account or password leaves the list untouched.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
            return;
        }
        // Stored format: entries of account, hyphen and ciphertext, each followed by a comma, for
        // example "bob-X,amy-Y,".
        String accountInfos = PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        String[] accountInfoArray = null;
        // Only the password is encrypted; the account is stored as given.
        String newInfo = account + "-" + CipherUtils.getInstance().encrypt(pwd);
        if (StringUtils.isNotEmpty(accountInfos)) {
            // split drops trailing empty strings, so the final comma adds no empty entry:
            // "bob-X,amy-Y," gives two entries.
            accountInfoArray = accountInfos.split(",");
            // A non-empty value that splits to nothing, such as ",", makes the method return
            // without saving.
            if (null == accountInfoArray || accountInfoArray.length == 0) {
                return;
            }
            boolean contains = false;// 账号是否已经存在
            for (int i = 0; i < accountInfoArray.length; i++) {
                String accountStr = accountInfoArray[i];
                // Splits at the last hyphen only, so an account such as "a-b" is compared whole
                // against the argument.
                String[] accounts = accountStr.split("-(?=[^-]*$)", 2);
                if (accounts[0].equals(account)) {// 账号存在
                    contains = true;
                    String pwdExists = CipherUtils.getInstance().decrypt(accounts[1]);
                    // With the same password nothing changes. With a new password the entry is
                    // rewritten where it stands rather than moved to the front.
                    if (!pwdExists.equals(pwd)) {// 不相等 修改为新密码
                        accountInfoArray[i] = newInfo;
                        // Rejoining adds the trailing comma back, so the value keeps the format
                        // that the other branches write.
                        accountInfos = TextUtils.join(",", accountInfoArray) + ",";
                    }
                    break;
                }
            }
            if (!contains) {// 账号没有存在 先判断记录数是否已达3条 再存储记录
                // Below the cap the new entry is put in front: with a cap of 3, "b-Y,a-X," plus
                // account c gives "c-Z,b-Y,a-X,".
                if (accountInfoArray.length < LIMIT_ACCOUNTS) {
                    accountInfos = newInfo + "," + accountInfos;
                } else {// 已经存了3条记录 需要先删除最后一条 再添加
                    // At or over the cap, the new entry plus the first LIMIT_ACCOUNTS - 1 old
                    // entries are kept: "c-Z,b-Y,a-X," plus d gives "d-W,c-Z,b-Y,", and the last
                    // entry is dropped.
                    StringBuffer sb = new StringBuffer();
                    sb.append(newInfo).append(",");
                    for (int i = 0; i < LIMIT_ACCOUNTS - 1; i++) {
                        sb.append(accountInfoArray[i]).append(",");
                    }
                    accountInfos = sb.toString();
                }
            }
        } else {
            // First entry in an empty list, with the same trailing comma as the other branches.
            accountInfos = newInfo + ",";
        }
        // Every path that reaches here writes the value, even when nothing changed.
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", accountInfos);
    }

    public void deleteAllAccountInfo(Context cx) {
        // Removing the key makes getAllAccountInfo return an empty list.
        PrefUtils.remove(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS");
    }

    public void deleteAccountInfo(Context cx, String account) {
        String accountInfos = PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(accountInfos)) {
            String[] accountInfoArray = accountInfos.split(",");
            if (null != accountInfoArray && accountInfoArray.length != 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < accountInfoArray.length; i++) {
                    // Matches on the text before the last hyphen. Every entry for that account is
                    // dropped, the rest keep their order, and an entry with no hyphen is compared
                    // whole.
                    if (!accountInfoArray[i].split("-(?=[^-]*$)")[0].equals(account)) {
                        sb.append(accountInfoArray[i]).append(",");
                    }
                }
                // If every entry is removed, an empty string is stored, which the readers here
                // treat like a missing list.
                PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", sb.toString());
            }
        }
    }

    public ArrayList<UserInfo> getAllAccountInfo(Context cx) {
        String accountInfos = PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        String[] accountInfoArray = null;
        // Returned empty rather than null when nothing is stored.
        ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();
        if (StringUtils.isNotEmpty(accountInfos)) {
            accountInfoArray = accountInfos.split(",");
            if (null != accountInfoArray && accountInfoArray.length != 0) {
                for (int i = 0; i < accountInfoArray.length; i++) {
                    String accountStr = accountInfoArray[i]; // 值:账号-加密的密码
                    String[] accounts = accountStr.split("-(?=[^-]*$)", 2); // at the last "-": the account may hold "-", the cipher text none
                    // Each password is decrypted as it is read, so callers get plain text, in
                    // stored order.
                    UserInfo userInfo = new UserInfo(accounts[0], CipherUtils.getInstance().decrypt(accounts[1]));
                    userInfoList.add(userInfo);
                }
            }
        }
        return userInfoList;
    }

    // gpid
    public String getGPId(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_GPID", "");
    }

    public void setGPId(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_GPID", value);
    }

    // serverCode
    public String getServerId(Context cx) {
        // Written by saveRoleInfo under PREF_SERVER_CODE. The role getters below read the keys
        // filled by the same bundle.
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_SERVER_CODE", "");
    }

    // roleName
    public String getRoleName(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_NAME", "");
    }

    // roleLevel
    public String getRoleLevel(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_LEVEL", "");
    }

    // roleId
    public String getRoleId(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_ID", "");
    }

    // customUserId
    public String getCustomUserId(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_CUSTOM_USERID", "");
    }

    public void setCustomUserId(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_CUSTOM_USERID", value);
    }

    // authLogin
    public String getAuthToken(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTH_LOGIN", "");
    }

    public void setAuthToken(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTH_LOGIN", value);
    }

    // clear
    public void clearAuthToken(Context cx) {
        // Removes only the auth token; the other persistent keys stay.
        PrefUtils.remove(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTH_LOGIN");
    }

    // clearRealTimeData
    public void clearRealtimeLoginData(Context cx) {
        // Wipes every key in the session store at once, so user id, current type, account, tokens,
        // role data, login status and bind flag all fall back to their getter defaults.
        PrefUtils.clear(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE);
    }

    // DMM相关
    // gamesId
    public String getDMMGamesId(Context cx) {
        // Written together with the signature by setDMMLoginInfo.
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DMM_GAMESID", "");

    }

    // gamesId_signature
    public String getDMMGamesIdSignature(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DMM_GAMESID_SIGNATURE", "");
    }

    public void setDMMLoginInfo(Context cx, String gamesId, String gameIdSignature) {
        Bundle dmmLoginBundle = new Bundle();
        dmmLoginBundle.putString("PREF_DMM_GAMESID", gamesId);
        dmmLoginBundle.putString("PREF_DMM_GAMESID_SIGNATURE", gameIdSignature);
        // Both values go into the persistent store in one bundle write, which keeps the id and its
        // signature together.
        PrefUtils.putBundle(cx, RIVERSDK_LOGIN_SP_STORAGE, dmmLoginBundle);
    }

    // isAutoLoginV2
    public boolean getAutoLoginV2(Context cx) {
        return PrefUtils.getBoolean(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTOLOGIN_V2", false);
    }

    public void setAutoLoginV2(Context cx, boolean value) {
        PrefUtils.putBoolean(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTOLOGIN_V2", value);
    }

    // deeplinkUrl
    public String getDeeplinkUrl(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_URL", "");
    }

    public void setDeeplinkUrl(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_URL", value);
    }

    // deeplinkFlag
    public int getDeeplinkFlag(Context cx) {
        // Defaults to 0 when never set.
        return PrefUtils.getInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_FLAG", 0);
    }

    public void setDeeplinkFlag(Context cx, int value) {
        PrefUtils.putInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_FLAG", value);
    }

    // apps
    public String getApps(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPS", "");
    }

    public void setApps(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPS", value);
    }

    // appslanguage
    public String getAppLanguage(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context cx, String value) {
        PrefUtils.putString(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPLANGUAGE", value);
    }

    public int getAppLocale(Context cx) {
        return PrefUtils.getInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APP_LOCALE", 0);
    }

    public void setAppLocale(Context cx, int value) {
        PrefUtils.putInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APP_LOCALE", value);
    }

    // screenOritation
    public void setScreenOrientation(Context cx, int value) {
        PrefUtils.putInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_SCREEN_ORIENTATION", value);
    }

    public int getScreenOrientation(Context cx) {
        // Defaults to -1 when never set.
        return PrefUtils.getInt(cx, RIVERSDK_LOGIN_SP_STORAGE, "PREF_SCREEN_ORIENTATION", -1);
    }

    // realTime
    // loginStatus

    public boolean getLoginStatus(Context cx) {
        // Written by setLoginStatus or, as true, by updateUserProfileInApps.
        return PrefUtils.getBoolean(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGON_STATUS", false);
    }

    public void setLoginStatus(Context cx, boolean value) {
        PrefUtils.putBoolean(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGON_STATUS", value);
    }

    // gameToken
    public String getGameToken(Context cx) {
        // The session tokens and timestamp have no dedicated setters. They are written by
        // updateUserProfileInApps or through setRealtimeData and setRealtimeBundle.
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GAME_TOKEN", "");
    }

    // loginToken
    public String getLoginToken(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGIN_TOKEN", "");
    }

    // loginTimestamp
    public String getLoginTimeStamp(Context cx) {
        return PrefUtils.getString(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGIN_TIMESTAMP", "");

    }

    // isBind
    public void setIsBind(Context cx, boolean value) {
        PrefUtils.putBoolean(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ISBIND", value);
    }

    public boolean isBind(Context cx) {
        return PrefUtils.getBoolean(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ISBIND", false);
    }

    // setRoleInfo
    public void saveRoleInfo(Context cx, String serverId, String roleId, String roleName, String roleLevel) {
        // Updates the in-memory singleton first, then stores the same four values in one bundle in
        // the session store, where getServerId, getRoleId, getRoleName and getRoleLevel read them.
        UserInformation.getInstance().setServerId(serverId);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);
        Bundle bundle = new Bundle();
        bundle.putString("PREF_SERVER_CODE", serverId);
        bundle.putString("PREF_ROLE_ID", roleId);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);
        PrefUtils.putBundle(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
    }

    // update data bundle

    public void setRealtimeData(Context cx, String key, Object value) {
        setData(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    public void setPermData(Context cx, String key, Object value) {
        setData(cx, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * Dispatches on the runtime type. String, Integer and Boolean values are stored; null and any
     * other type, Long included, are ignored without error.
     */
    protected void setData(Context cx, String storageName, String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                PrefUtils.putString(cx, storageName, key, value.toString());
            } else if (value instanceof Integer) {
                PrefUtils.putInt(cx, storageName, key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                PrefUtils.putBoolean(cx, storageName, key, ((Boolean) value).booleanValue());
            }
        }
    }

    /**
     * Bulk writes: each key in the bundle lands in the chosen store, in the same way saveRoleInfo
     * and setDMMLoginInfo use it.
     */
    public void setRealtimeBundle(Context cx, Bundle bundle) {
        PrefUtils.putBundle(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
    }

    public void setPermBundle(Context cx, Bundle bundle) {
        PrefUtils.putBundle(cx, RIVERSDK_LOGIN_SP_STORAGE, bundle);
    }

    public void updateUserProfileInMemory(Context cx, String loginName, String loginPwd, UserType userType) {
        // Only a NORMAL_TYPE login with both name and password saves them as the last login and
        // adds them to the remembered list. For other types only the type and the flag below are
        // recorded.
        if (UserType.NORMAL_TYPE == userType && StringUtils.isNotEmpty(loginName) && StringUtils.isNotEmpty(loginPwd)) {
            setLastLoginAccount(cx, loginName);
            setLastLoginPwd(cx, loginPwd);
            addAccountInfo(cx, loginName, loginPwd);
        }
        // Runs on every call. setUserType ignores a null type, but auto-login is still set to
        // true.
        setUserType(cx, userType);
        setAutoLoginFlag(cx, true);
    }

    /**
     * 更新用户基本信息
     *
     * @param cx         上下文引用
     * @param userType   用户类型
     * @param dataObject 数据对象
     */
    public void updateUserProfileInApps(Context cx, UserType userType, JSONObject dataObject) {
        // if dataObject is null
        if (dataObject == null) {
            return;
        }
        // optString gives an empty string for a missing key, so both ID and LOGIN_ACCOUNT must be
        // present and non-empty, or nothing is updated.
        if (StringUtils.isNotEmpty(dataObject.optString("ID")) && StringUtils.isNotEmpty(dataObject.optString("LOGIN_ACCOUNT"))) {
            LogHelper.i(TAG, "updateUserProfile dataObject:" + dataObject);
            String userId = dataObject.optString("ID");
            UserInformation.getInstance().setUserId(userId);
            // The first-login uid and account are set from the raw response, so a binding
            // substitution below does not change them.
            UserInformation.getInstance().setFirstLoginUid2(userId);
            String bindingUser = dataObject.optString("BINDING_USER");
            UserInformation.getInstance().setBindingUser(bindingUser);
            String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
            UserInformation.getInstance().setLoginAccount(loginAccount);
            UserInformation.getInstance().setFirstLoginAccount(loginAccount);
            String gameToken = dataObject.optString("GAME_TOKEN");
            String loginToken = dataObject.optString("LOGIN_TOKEN");
            UserInformation.getInstance().setGameToken(gameToken);
            UserInformation.getInstance().setLoginToken(loginToken);
            String loginTimestamp = dataObject.optString("TIMESTAMP");
            UserInformation.getInstance().setLoginTimeStamp(loginTimestamp);
            UserInformation.getInstance().setLoginStatus(true);
            if (userType != null) {
                UserInformation.getInstance().setUserType(userType);
            }
            boolean isBind = false;
            // optInt returns 0 for a missing key. With IS_BINDING 1, the bound user replaces the
            // login account in memory and in the stored PREF_USERNAME. Otherwise USER_TYPE 0 marks
            // the user bound, so {"IS_BINDING":0} with no USER_TYPE also gives isBind true.
            if (dataObject.optInt("IS_BINDING") == 1) {
                loginAccount = bindingUser;
                UserInformation.getInstance().setLoginAccount(loginAccount);
                isBind = true;
            } else {
                if (dataObject.optInt("USER_TYPE") == 0) {
                    isBind = true;
                }
            }
            UserInformation.getInstance().setBind(isBind);

            // 真实token的sp存储，RIVERSDK_REALITIME_LOGIN_SP_STORAGE
            Bundle bundle = new Bundle();
            // These keys match the session-store getters (getUserId, getLoginAccount,
            // getLoginStatus, the token and timestamp getters, getCurUserType, isBind), which all
            // see this response after one bulk write.
            bundle.putString("PREF_USERID", userId);
            bundle.putString("PREF_BINDINGUSER", bindingUser);
            bundle.putString("PREF_USERNAME", loginAccount);
            bundle.putBoolean("PREF_LOGON_STATUS", true);
            bundle.putString("PREF_LOGIN_TOKEN", loginToken);
            bundle.putString("PREF_GAME_TOKEN", gameToken);
            bundle.putString("PREF_LOGIN_TIMESTAMP", loginTimestamp);
            // Without a type, the earlier PREF_CUR_USERTYPE stays as stored.
            if (userType != null) {
                bundle.putString("PREF_CUR_USERTYPE", userType.toString());
            }
            bundle.putBoolean("PREF_ISBIND", isBind);
            PrefUtils.putBundle(cx, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
        } else {
            // Nothing is written to memory or to either store in this case.
            LogHelper.e(TAG, "updateUserProfile:important params is null");
        }
    }
}
