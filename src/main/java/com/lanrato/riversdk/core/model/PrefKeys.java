/*
 * Holds the string keys under which SDK settings, login state, purchase records, ad ids, popup
 * counters, resource lists and upload progress are saved and read back. The class has only public
 * static final String constants and no behaviour. Each value is the exact string written to
 * storage. Renaming a constant is harmless. Changing a value makes data already saved under the
 * old string unreachable through that key. Every value matches its constant's name letter for
 * letter, with one exception: the log switch key.
 */
package com.lanrato.riversdk.core.model;

/**
 * SharedPreferences 的 key 定义
 */

public class PrefKeys {
    /**
     * Every key in this class must stay unique. Two constants with the same string would read and
     * overwrite one shared entry.
     */
    public static final String PREF_USERNAME = "PREF_USERNAME";
    public static final String PREF_PWD = "PREF_PWD";
    public static final String PREF_REMARK = "PREF_REMARK";

    // 用户最后一次登录的userType
    public static final String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";
    /**
     * The stored string is PREF_LOG_STATUS, not the constant's name. Searching stored data for
     * PREF_LOG_MODE therefore finds nothing.
     */
    public static final String PREF_LOG_MODE = "PREF_LOG_STATUS"; //用以配置内部的日志输出的开关
    public static final String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    public static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    public static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    // 是否已经获取绑定信息的值
    public static final String PREF_ISBIND = "PREF_ISBIND";
    // 正在绑定中的账号
    public static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    // 用户第一次打开建游戏时候的状态
    public static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    // 登录状态
    public static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    // 多语言
    public static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    /**
     * This string is distinct from PREF_APPLANGUAGE above. The language value and the locale value
     * sit in two separate entries rather than one.
     */
    public static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";

    // 多渠道字段
    public static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";

    // 用户当前正在登陆的账号
    public static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    /**
     * This key is separate from PREF_LOGINACCOUNT. Writing the current account never replaces the
     * first one stored here.
     */
    public static final String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    // 是否通过DeepLink打开应用
    public static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    /**
     * The flag and the URL are kept under two keys, so one can be cleared or rewritten without
     * touching the other.
     */
    public static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    // 存储的购买订单信息
    public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    // 用户当前购买时所记录的 productId 信息
    public static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    // 用户当前购买时所记录的 orderId 信息
    public static final String PREF_ORDERID = "PREF_ORDERID";
    // 用户当前购买时所记录的 cpOrderId 信息
    public static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    /**
     * The purchase type has its own entry next to the product, order and cp order id keys above.
     * All four can be read back on their own.
     */
    public static final String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE"; //购买类型

    //审核配置信息
    public static final String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";

    //版本升级账单
    public static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    //提前购买
    public static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    /**
     * 审核配置的版本
     */
    public static final String PREF_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";

    // 自动登录上次的登录记录
    public static final String PREF_AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";

    /**
     * This string differs from PREF_AUTOLOGIN_V2. The flag and the last-login record never
     * overwrite each other.
     */
    public static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";

    public static final String PREF_BRAND_HOST = "PREF_BRAND_HOST";

    public static final String PREF_API_HOSTS = "PREF_API_HOSTS";

    public static final String PREF_AUTH_LOGIN = "PREF_AUTH_LOGIN";  //oversea auth login, type of auth login

    public static final String PREF_APPS = "PREF_APPS";

    public static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";

    /**
     * PREF_USERTYPE and PREF_CUR_USERTYPE are different strings, so they name two separate
     * entries.
     */
    public static final String PREF_USERTYPE = "PREF_USERTYPE";
    public static final String PREF_DMM_GAMESID = "PREF_DMM_GAMESID";
    public static final String PREF_DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    /**
     * Any edit to this value, even to its spelling, points the constant at a new, empty entry.
     * Data saved under the current string would no longer be found through it.
     */
    public static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    public static final String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    public static final String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    public static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    /**
     * The first user id and the current user id are stored apart, matching the split between
     * PREF_FIRST_LOGINACCOUNT and PREF_LOGINACCOUNT.
     */
    public static final String PREF_FIRST_USERID = "PREF_FIRST_USERID";
    public static final String PREF_USERID = "PREF_USERID";
    public static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    public static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    public static final String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String PREF_HTML_LIST = "PREF_HTML_LIST";    //h5 的地址
    public static final String PREF_GPID = "PREF_GPID";
    public static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    public static final String PREF_IS_GET_PRE_REGISTER_REWEARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";

    /**
     * These three keys have no grouping comment. Like every other key here, each value is the
     * literal that must match what is already in storage.
     */
    public static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    public static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    public static final String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";

    /*关于自定义弹窗内容的存储*/
    // 资源弹窗上次弹窗的时间
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    //已弹窗次数
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    //弹窗规则
    public static final String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";

    // 统计上报状态
    public static final String PREF_FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";

    // 统计上报条件事件
    public static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";

    // 对用户点击粘贴板控制
    public static final String PREF_CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";

    // 隐藏天数标识
    public static final String PREF_HIDE_DAYS = "PREF_HIDE_DAYS";

    // 资源列表
    public static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";

    // 资源版本号
    public static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";

    // 上传ID，用于断点续传
    public static final String PREF_UPLOAD_ID = "PREF_UPLOAD_ID";

    // 上传Token，用于断点续传
    public static final String PREF_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";

    // 上传分片
    public static final String PREF_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
}
