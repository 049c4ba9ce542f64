/*
 * Builds the GM99 server URLs: private constants hold relative paths, and each public getter
 * passes one path with an integer key to HostDRManager.resolveUrl, so the host part comes from
 * that resolver rather than from this file. Getters have no backing field, so every read calls
 * resolveUrl again and nothing is cached here. chatToken and chatUrl are the exceptions and return
 * their constants unchanged. SDKAuditManager reads ZAConfigUrl, and GM99ApiUnionManager reads the
 * two apiUnion URLs.
 */
package com.lanrato.riversdk.gm99.constant

import com.lanrato.riversdk.hostdr.HostDRManager

object GM99URLConstant {
    /**
     * Public service-name strings, visible outside this object unlike the private path constants
     * below.
     */
    const val MABPASSPORTSDK: String = "mabpassportsdk"

    const val MFBAPPS: String = "mfbapps"

    const val MSTORE: String = "mstore"

    //用户中心，客服等相关
    const val MSUPPORT: String = "msupport"

    const val PASSPORT: String = "passport"

    const val SERVICE: String = "service"

    const val EVENTS: String = "events"

    const val EVENTSAPI: String = "eventsapi"

    const val GM99: String = "gm99"

    //数据统计相关
    const val COLLECTDATA: String = "collectdata"

    //检测用户是否绑定过账号或手机
    private const val CHECK_BIND: String = "check_bind"

    //创建角色点
    private const val CREATE_CHARACTER: String = "create_character"

    //游客登录
    private const val DIRECT_LOGIN: String = "direct_login"

    //用户直接进入游戏，无需登录创建账号
    private const val DIRLOGIN: String = "login/dirLogin"

    //用户中心页面
    private const val USER_CENTER: String = "center/mobile"

    //使用Facebook登录
    private const val FACEBOOK_LOGIN: String = "facebook"

    //用户联系客服
    private const val FAQ_ACTION: String = "SupportOrder/create"

    //用户忘记密码页面
    private const val FIND_PWD: String = "center/m_forgot_pwd"

    //使用华为登录
    private const val HUAWEI_LOGIN: String = "hw_login"

    /**
     * Differs from ISMOBILEOPEN2 only in spelling and case; thridPaymentStatusUrl resolves the
     * second one.
     */
    private const val ISMOBILEOPEN: String = "ismobileopen"

    //检测用户购买通道是否开启
    private const val ISMOBILEOPEN2: String = "isMobileOpen2"

    //使用GM账号登录
    private const val LOGIN: String = "login"

    //使用GM账号注册
    private const val REGISTER: String = "register"

    //用户服务相关
    private const val USER_SERVICE: String = "About/termsofuse"

    //用户绑定，升级页面
    private const val UPDATE_URL: String = "bind/view"

    private const val PRIVACY: String = "about/privacypolicy.html"

    //设备信息上报
    private const val INSTALL_INFO: String = "installInfo"

    //上报Firebase推送token
    private const val COLLECT_TOKEN: String = "game_message/collect_token"

    //获取通知推送时点击记录
    private const val OPEN_TIMES: String = "game_message/open_times"

    //决定是否展示ZA配置状态
    private const val CONFIG_INFO: String = "startup_login_ci"

    //Def透传日志上报
    private const val COLLECT_DATA: String = "ps.gif"

    //获取tca状态
    private const val CHECK_TCA: String = "sdkInit/checkTca"

    private const val CLOSE_AC_BUTTON: Int = 17

    //添加用户当前区服
    private const val ADD_SERVER: String = "addServer"

    //App升级接口
    private const val CHECK_VERSION = "startup_login_cv"

    //客服页面
    private const val CUSTOMER_URL: String = "toService.do"


    //用户中心页面按钮
    private const val USER_CENTER_BUTTON = 12
    private const val FB_BUTTON = 13
    private const val SERVICE_CHAT_BUTTON = 14
    private const val SETTING_BUTTON = 15
    private const val CONFIRM_HIDE_SDK_BUTTON = 16

    /**
     * AC_BUTTON at 11 and CLOSE_AC_BUTTON at 17 bracket the user center button ids 12 through 16;
     * these are Int ids, not paths.
     */
    private const val AC_BUTTON = 11

    //华为支付上报
    private const val HUAWEI_DELIVER: String = "hms/callback"
    private const val HUAWEI_SUBMIT: String = "hms/submit"

    //Google支付上报
    private const val SEND_GOODS: String = "google_play/callback"
    /**
     * The Google Play submit and callback paths share the google_play prefix, as the Huawei pair
     * shares hms.
     */
    private const val PURCHASE_GOOGLEPLAY = "google_play/submit"

    //第三通支付
    private const val PURCHASE_MOBILE = "mobile"

    //用户安全中心页面相关
    private const val SAFETY_CERT: String = "about/privacypolicy.html"

    //客服聊天相关
    private const val REQUEST_CHAT_TOKEN = "/http/www.portal.example/kfchat"
    /**
     * Already absolute, unlike the other path constants, and chatUrl returns it without
     * resolution.
     */
    private const val REQUEST_CHAT_URL = "https://mchatkf.portal.example/v2/"

    //浮标通用管道URL
    private const val FLOAT_VIEW_EVENTS = "sdk/execute"

    // Api Union
    private const val RIVER_SDK_EXECUTE = "river_sdk/execute"


    /**
     * Key 9 is shared by the login, register, guest, Facebook and Huawei login URLs as well as
     * bind check, role creation, server report, version check, customer page, install info and ZA
     * config.
     */
    val FBLoginUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    FACEBOOK_LOGIN
                )
        }

    val huaweiLoginUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    HUAWEI_LOGIN
                )
        }

    val guestLoginUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    DIRECT_LOGIN
                )
        }

    /**
     * Key 1 is used by the forgotten-password, direct-login, user center and bind/update page
     * URLs.
     */
    val findPwdPageUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    1,
                    FIND_PWD
                )
        }

    val normalLoginUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    LOGIN
                )
        }

    val registerLoginUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    REGISTER
                )
        }

    /**
     * Uses key 1, unlike the other login URLs, which use key 9.
     */
    val dirLoginUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    1,
                    DIRLOGIN
                )
        }


    /**
     * Key 2 is shared only by this FAQ URL and userServiceUrl.
     */
    val FAQUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    2,
                    FAQ_ACTION
                )
        }

    /**
     * Key 5 covers every payment URL here: this page, the payment status check, and the Huawei and
     * Google submit and deliver calls.
     */
    val thridPurchasePageUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    5,
                    PURCHASE_MOBILE
                )
        }

    /**
     * Shares key 2 with FAQUrl; the path points at the terms-of-use page.
     */
    val userServiceUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    2,
                    USER_SERVICE
                )
        }

    /**
     * Passes the same key and path as safetyCertUrl, since PRIVACY and SAFETY_CERT hold the same
     * string.
     */
    val userPrivacyUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    10,
                    PRIVACY
                )
        }

    val userCenterPageUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    1,
                    USER_CENTER
                )
        }

    val userUpdatePageUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    1,
                    UPDATE_URL
                )
        }

    val userBindStatusUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    CHECK_BIND
                )
        }


    val reportCreateCharacterUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    CREATE_CHARACTER
                )
        }

    val reportSeverUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    ADD_SERVER
                )
        }


    /**
     * Resolves CHECK_VERSION, a startup_login path like CONFIG_INFO used by ZAConfigUrl.
     */
    val appUpgradeUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    CHECK_VERSION
                )
        }

    /**
     * The only getter using key 8; the path is the ps.gif constant.
     */
    val collectUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    8,
                    COLLECT_DATA
                )
        }

    /**
     * Key 7 groups this TCA check with the Firebase token, notification click, river_sdk execute
     * and both api union URLs.
     */
    val TCAInterceptedUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    7,
                    CHECK_TCA
                )
        }

    val customerUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    CUSTOMER_URL
                )
        }

    val thridPaymentStatusUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    5,
                    ISMOBILEOPEN2
                )
        }

    /**
     * Read by SDKAuditManager.getZAState for its signed request.
     */
    val ZAConfigUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    CONFIG_INFO
                )
        }

    val safetyCertUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    10,
                    SAFETY_CERT
                )
        }

    val huaweiDeliverUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    5,
                    HUAWEI_DELIVER
                )
        }

    /**
     * Returns the relative constant as is, without resolveUrl, so it carries no resolved host.
     */
    val chatToken: String
        get() {
            return REQUEST_CHAT_TOKEN
        }

    /**
     * Also bypasses resolveUrl; the full address is fixed in REQUEST_CHAT_URL.
     */
    val chatUrl: String
        get() {
            return REQUEST_CHAT_URL
        }

    /**
     * Pairs with huaweiDeliverUrl under key 5: the submit path here, the callback path there.
     */
    val huaweiSubmitUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    5,
                    HUAWEI_SUBMIT
                )
        }

    val googleDeliverUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    5,
                    SEND_GOODS
                )
        }

    /**
     * Pairs with googleDeliverUrl under key 5: this one resolves the submit path and the other the
     * callback path.
     */
    val googleSubmitUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    5,
                    PURCHASE_GOOGLEPLAY
                )
        }

    /**
     * Resolves the collect_token path under game_message, the same prefix as
     * reportNotificationClickUrl's open_times path.
     */
    val reportFirebaseTokenUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    7,
                    COLLECT_TOKEN
                )
        }

    val reportNotificationClickUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    7,
                    OPEN_TIMES
                )
        }

    val installInfoUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    9,
                    INSTALL_INFO
                )
        }

    /**
     * The only getter using key 6, with an inline path literal instead of a named constant.
     */
    val floatViewNoticeUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    6,
                    "sdk"
                )
        }

    /**
     * Resolves RIVER_SDK_EXECUTE under key 7.
     */
    val floatViewSdkExecuteUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    7,
                    RIVER_SDK_EXECUTE
                )
        }

    /**
     * The literal shares the sdkInit prefix with CHECK_TCA and apiUnionEnterServerUrl, all under
     * key 7; GM99ApiUnionManager.requestInitApi posts to it.
     */
    val apiUnionInitUrl: String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    7,
                    "sdkInit"
                )
        }

    /**
     * Used by GM99ApiUnionManager.requestEnterServerApi.
     */
    val apiUnionEnterServerUrl:String
        get() {
            return HostDRManager.getInstance()
                .resolveUrl(
                    7,
                    "sdkInit/enterServer"
                )
        }
}
