/*
 * Keeps the current user's login, role, purchase, deeplink and locale state in one shared
 * instance. Most getters serve an in-memory field and load it from BaseLoginDao or PurchaseDao
 * storage when the field is empty or still holds its sentinel. Setters fall into two groups: some
 * update memory and storage together, while the token, account, user id, role and server setters
 * change memory only. clearLoginData drops the login fields and asks storage to clear its login
 * entries. checkFirstLogin uses the first-login fields to decide whether a pre-registered user is
 * treated as the first account.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.login.BaseLoginDao;

public class UserInformation {

    public static final String TAG = "UserInformation";
    private static volatile UserInformation instance = null;
    /**
     * This empty array serves only as the monitor for the double-checked locking in getInstance.
     */
    private static byte[] lock = new byte[0];
    private BaseLoginDao prefs = new BaseLoginDao();
    /**
     * Both DAOs are created here, and getPrefs and getPurchaseDao recreate them if null. All
     * storage access goes through those two getters.
     */
    private PurchaseDao purchaseDao = new PurchaseDao();
    private boolean initialized = false;
    private UserType userType = null;
    /**
     * Tri-state: -1 means not yet read from storage, 1 means true and 0 means false. bindFlag,
     * firstLoginFlag, deeplinkFlag and prePurchaseFlag follow the same rule.
     */
    private int loginStatus = -1;
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String loginTimeStamp = "";
    private int bindFlag = -1;
    private String loginAccount = "";
    private String bindingUser = "";

    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";

    // 渠道登陆的类型
    private String thirdPlatform = "";

    // 多语言
    private String appLanguage = "";//app多语言
    /**
     * Zero doubles as "not loaded". A locale of 0, whether set or stored, makes getAppLocale read
     * storage on every call.
     */
    private int appLocale = 0;

    private String firstLoginAccount = "";
    private String firstLoginUid = "";

    private Context context;
    // 用户第一次打开游戏的flag
    private int firstLoginFlag = -1;

    // 通过短链接打开游戏的flag
    private int deeplinkFlag = -1;
    private String deeplinkUrl = "";

    //横竖屏状态
    private int screenOrientation = -99;

    /**
     * Null means not loaded; clearPurchaseData sets it back to null.
     */
    private StorePurchaseData storePurchaseData;
    private int prePurchaseFlag = -1; //是否从预约渠道注册过来的

    private UserInformation() {

    }

    /**
     * Copies the current user id and login account into the first-login fields and storage. It
     * overwrites them without the write-once check of the public setters. It reads the current
     * user, not a passed uid, so the current user id must already be set or stored.
     */
    private void syncFirstLoginInfo() {
        firstLoginUid = getUserId2();
        getPrefs().setFirstLoginUid(getContext(), firstLoginUid);
        firstLoginAccount = getLoginAccount2();
        getPrefs().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public static UserInformation getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new UserInformation();
                }
            }
        }

        return instance;
    }

    /**
     * Reads storage only while bindFlag is -1. After clearLoginData resets the flag, the next call
     * reads storage again.
     */
    public boolean isBound() {
        if (bindFlag == -1) {
            bindFlag = getPrefs().isBind(getContext()) ? 1 : 0;
        }
        return bindFlag == 1;
    }

    public boolean isFromPreRegister() {
        if (prePurchaseFlag == -1) {
            prePurchaseFlag = getPurchaseDao().hasPreRegisterFlag(getContext()) ? 1 : 0;
        }
        return prePurchaseFlag == 1;
    }

    /**
     * Asks PurchaseDao on every call instead of using storePurchaseData. The result follows
     * storage even when the cache holds an older object.
     */
    public boolean hasNoStoredPurchase() {
        return !getPurchaseDao().hasStoredPurchase(getContext());
    }

    /**
     * Memory and storage are both cleared, so the next getStorePurchaseData call asks storage
     * again.
     */
    public void clearPurchaseData() {
        storePurchaseData = null;
        getPurchaseDao().clearStorePurchase(getContext());
    }

    /**
     * userType becomes NULL_TYPE rather than null, so getUserType will not reload it from storage.
     * loginStatus and bindFlag go back to -1, so isLoggedIn and isBound read storage again after
     * clearRealtimeLoginData runs. Third platform, language, deeplink, first-login and orientation
     * values are left untouched.
     */
    public void clearLoginData() {
        userType = UserType.NULL_TYPE;
        loginStatus = -1;
        loginAccount = null;
        userId = null;
        bindingUser = null;
        bindFlag = -1;
        gameToken = null;
        loginToken = null;
        loginTimeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
        getPrefs().clearRealtimeLoginData(getContext());
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * Only the first call's application context is kept; later calls do not replace it. The DAO
     * getter calls just make sure both objects exist.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        getPrefs();
        getPurchaseDao();
    }

    /**
     * Memory only: the stored status is unchanged. A new process's isLoggedIn reads whatever
     * storage holds.
     */
    public void setLoginStatus(boolean isLoggedIn) {
        this.loginStatus = isLoggedIn ? 1 : 0;
    }

    /**
     * Falls back to the current activity's application context and caches it. It returns null if
     * init was never called and no activity is current, and storage calls then receive that null.
     */
    public Context getContext() {
        if (context == null) {
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
            }
        }

        return context;
    }

    /**
     * Storage is consulted only while the field is null. NULL_TYPE, as set by clearLoginData,
     * counts as loaded.
     */
    public UserType getUserType() {
        if (userType == null) {
            userType = getPrefs().getCurUserType(getContext());
        }
        return userType;
    }

    /**
     * This setter and the following account, timestamp, token and role id setters change memory
     * only. Their getters return the field while it is non-empty and otherwise fall back to
     * storage. Setting an empty string therefore exposes the stored value again.
     */
    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginTimeStamp(String loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setRoleId(String roleID) {
        this.roleId = roleID;
    }

    public String getGameToken() {
        if (StringUtils.isEmpty(gameToken)) {
            gameToken = getPrefs().getGameToken(getContext());
        }

        return gameToken;
    }

    public String getLoginAccount2() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = getPrefs().getLoginAccount(getContext());
        }

        return loginAccount;
    }

    public BaseLoginDao getPrefs() {
        if (prefs == null) {
            prefs = new BaseLoginDao();
        }

        return prefs;
    }

    public boolean isLoggedIn() {
        if (loginStatus == -1) {
            loginStatus = getPrefs().getLoginStatus(getContext()) ? 1 : 0;
        }

        return loginStatus == 1;
    }

    public String getLoginTimeStamp() {
        if (StringUtils.isEmpty(loginTimeStamp)) {
            loginTimeStamp = getPrefs().getLoginTimeStamp(getContext());
        }

        return loginTimeStamp;
    }

    public String getLoginToken() {
        if (StringUtils.isEmpty(loginToken)) {
            loginToken = getPrefs().getLoginToken(getContext());
        }

        return loginToken;
    }

    /**
     * Storage is read only while the cache is null. If the DAO returns null, every call asks
     * again.
     */
    public StorePurchaseData getStorePurchaseData() {
        if (storePurchaseData == null) {
            storePurchaseData = getPurchaseDao().loadStorePurchase(getContext());
        }

        return storePurchaseData;
    }

    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }

        return purchaseDao;
    }

    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getPrefs().getRoleId(getContext());
        }
        return roleId;
    }

    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getPrefs().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getPrefs().getRoleName(getContext());
        }
        return roleName;
    }

    /**
     * -99 marks an unread value. A real value of -99 would be re-read from storage on every call.
     */
    public int getScreenOrientation() {
        if (screenOrientation == -99) {
            screenOrientation = getPrefs().getScreenOrientation(getContext());
        }

        return screenOrientation;
    }

    public String getServerId() {
        if (StringUtils.isEmpty(serverId)) {
            serverId = getPrefs().getServerId(getContext());
        }

        return serverId;
    }

    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getPrefs().getThridPlatform(getContext());
        }
        return thirdPlatform;
    }

    public String getUserId2() {
        if (StringUtils.isEmpty(userId)) {
            userId = getPrefs().getUserId(getContext());
        }
        return userId;
    }

    /**
     * Unlike setLoginStatus, this writes storage as well as the in-memory flag.
     */
    public void setBind(boolean isBind) {
        bindFlag = isBind ? 1 : 0;
        getPrefs().setIsBind(getContext(), isBind);
    }

    /**
     * There is no storage fallback: bindingUser lives only in memory and is null after
     * clearLoginData.
     */
    public String getBindingUser() {
        return bindingUser;
    }

    public String getDeeplinkUrl() {
        if (StringUtils.isEmpty(deeplinkUrl)) {
            deeplinkUrl = getPrefs().getDeeplinkUrl(getContext());
        }
        return deeplinkUrl;
    }

    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1) {
            deeplinkFlag = getPrefs().getDeeplinkFlag(getContext());
        }
        return deeplinkFlag;
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getPrefs().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public String getFirstLoginUid2() {
        if (StringUtils.isEmpty(firstLoginUid)) {
            firstLoginUid = getPrefs().getFirstLoginUid(getContext());
        }
        return firstLoginUid;
    }

    public int getFirstLoginFlag() {
        if (firstLoginFlag == -1) {
            firstLoginFlag = getPrefs().getFirstLoginFlag(getContext());
        }
        return firstLoginFlag;
    }

    public void setBindingUser(String bingingUser) {
        this.bindingUser = bingingUser;
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getPrefs().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        getPrefs().setScreenOrientation(getContext(), screenOrientation);
    }

    /**
     * @param account
     * @Description: 设置第一次登录的账号信息
     */
    public void setFirstLoginAccount(String account) {
        // Write-once: the check goes through getFirstLoginAccount, which loads from storage. A
        // value saved in an earlier run also blocks the change. Example: with "a" stored, calling
        // with "b" keeps "a".
        if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
            return;
        }
        firstLoginAccount = account;
        getPrefs().setFirstLoginAccount(getContext(), account);
    }

    /**
     * @param uid
     * @Description: 设置第一次登录的uid
     */
    public void setFirstLoginUid2(String uid) {
        // Same write-once rule as setFirstLoginAccount.
        if (StringUtils.isNotEmpty(getFirstLoginUid2())) {
            return;
        }
        firstLoginUid = uid;
        getPrefs().setFirstLoginUid(getContext(), uid);
    }

    /**
     * This setter and the server id, user id and role name setters below change memory only.
     * setThirdPlatform, setAppLanguage and setAppLocale persist as well.
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setThirdPlatform(String platformName) {
        this.thirdPlatform = platformName;
        getPrefs().setThridPlatform(getContext(), platformName);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        getPrefs().setAppLanguage(getContext(), appLanguage);
    }

    public void setAppLocale(int appLocale) {
        this.appLocale = appLocale;
        getPrefs().setAppLocale(getContext(), appLocale);
    }

    public int getAppLocale() {
        if (appLocale == 0) {
            appLocale = getPrefs().getAppLocale(getContext());
        }
        return appLocale;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * @param context
     * @param deeplinkFlag
     */
    public void setDeeplinkFlag(Context context, int deeplinkFlag) {
        // Both deeplink setters ignore their context argument and write storage through
        // getContext().
        this.deeplinkFlag = deeplinkFlag;
        getPrefs().setDeeplinkFlag(getContext(), deeplinkFlag);
    }

    /**
     * @param context
     * @param deepLinkURL
     */
    public void setDeeplinkUrl(Context context, String deepLinkURL) {
        this.deeplinkUrl = deepLinkURL;
        getPrefs().setDeeplinkUrl(getContext(), deepLinkURL);
    }

    public void setFirstLoginFlag(int firstRunFlag) {
        this.firstLoginFlag = firstRunFlag;
        getPrefs().setFirstLoginFlag(getContext(), firstRunFlag);

    }

    /**
     * @Description: 清除登录数据，并重置首次登录标识
     */
    public void resetLoginState(Context context) {
        clearLoginData();
        // This checks the field, not getDeeplinkUrl. A URL stored but never loaded in this process
        // counts as empty and is cleared along with the flag. A URL already loaded or set keeps
        // both.
        if (StringUtils.isEmpty(deeplinkUrl)) {
            setDeeplinkFlag(context, 0);
            setDeeplinkUrl(context, "");
        }
        // Stored as 0, not -1, so getFirstLoginFlag then returns 0 without reading storage.
        setFirstLoginFlag(0);
    }

    public void setFromPreRegister(boolean isFromPreRegister) {
        prePurchaseFlag = isFromPreRegister ? 1 : 0;
        getPurchaseDao().saveFromPreRegister(getContext(), isFromPreRegister);
    }

    /**
     * 检测是否首次登陆
     *
     * @param uid
     * @return
     */
    public int checkFirstLogin(String uid) {
        // 用户预约并安装, 即isFromPreRegister = true
        if (isFromPreRegister()) {
            String firstLoginUid = getFirstLoginUid2();//第一个登录的账号uid
            //先判断是否为空，若为空，表明第一次登陆，记录相关信息
            if (TextUtils.isEmpty(firstLoginUid)) {
                // The first account recorded is whoever is the current user at this moment, taken
                // from getUserId2 and getLoginAccount2 rather than from uid.
                syncFirstLoginInfo();
                return 1;
                //若不为空，表明不是第一次登陆，判断是否为第一次登陆的账号，是的话，可以购买未提取的商品，无需第二次购买
            } else if (firstLoginUid.equals(uid)) {
                // Example: with first uid "100" stored, uid "100" returns 1 and uid "200" returns
                // 0. A null uid also returns 0.
                return 1;
            } else {
                return 0;
            }
        }
        // Users not from pre-registration always get 0, and no first-login data is recorded.
        return 0;
    }

    /**
     * Caches and persists together, so getStorePurchaseData returns this object without reading
     * storage.
     */
    public void setStorePurchaseData(StorePurchaseData prePurchaseData) {
        this.storePurchaseData = prePurchaseData;
        getPurchaseDao().saveStorePurchase(getContext(), prePurchaseData);
    }

}
