/*
 * Builds the parameter bundles and URLs that the GM99 web views load, with one builder per page
 * type. Every builder starts from getPublicParams, which copies device, package, user and role
 * fields from the SdkInformation and UserInformation singletons into a fresh Bundle. The builder
 * then adds a target "url" and fields for that page. Many builders add a token made by
 * SignUtils.sign over the login account, a timestamp and the PASSPORTKEY value, and several wrap
 * the target page as the "forward" parameter of GM99URLConstant.dirLoginUrl. getParams picks a
 * builder by WebType, and getUrl and getSessionUrl(WebType, Bundle) turn its result into one URL
 * string.
 */
package com.lanrato.riversdk.gm99.webview.utils

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.constant.GM99URLConstant

/**
 * Holds no state of its own; each call reads the singletons again, so a bundle reflects the user
 * and role values current at call time.
 */
object GM99WebParamsWrapper {

    const val TAG = "GM99WebParamsWrapper"

    /**
     * Public params plus the float-view notice url are merged with a freshly obtained
     * RequestEntity through WebViewUtil.parseMap2Bundle.
     */
    fun getACParamsMap(roleParams: Bundle?): Bundle {
        val requestBundle =
            RequestEntity.obtain()
        val publicParams: Bundle = getPublicParams()
        publicParams.putString("url", GM99URLConstant.floatViewNoticeUrl)
        return WebViewUtil.parseMap2Bundle(requestBundle, publicParams)
    }

    fun getAutoOnlineChatInfo(): Bundle {
        val publicParams = getPublicParams()
        publicParams.putString("url", GM99URLConstant.chatUrl)

        // The package name with GM99URLConstant.chatToken appended; getCustomMap, getFAQMap and
        // the two menu builders build sdkTokenData the same way.
        val sdkTokenData =
            SDKInformation.getInstance().packageName + GM99URLConstant.chatToken

        publicParams.putString("sdkTokenData", sdkTokenData)

        val loginAccount = publicParams.getString("loginAccount")

        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        val timeStamp = ActivityUtils.getTimeStamp()
        // The token input is plain concatenation in this order, e.g. account "abc", timestamp
        // "123", key "k" gives sign("abc123k"); a null account becomes the text "null".
        val mToken = SignUtils.sign(loginAccount + timeStamp + passportKey)
        // The same timestamp goes into both mtimestamp and timeStamp, so the page receives the
        // exact time the token was signed over.
        publicParams.putString("mtimestamp", timeStamp)
        publicParams.putString("mtoken", mToken)
        publicParams.putString("version", WebViewUtil.getPhoneVersion())
        publicParams.putString("timeStamp", timeStamp)
        return publicParams
    }

    // 此客服入口要求加 includeName 参数
    fun getCSMap(includeName: String): Bundle {
        // Unlike the chat and FAQ builders, this one also carries a "sign" field built in two
        // stages from PTCODE, the user id and the timestamp.
        val publicParams = getPublicParams()
        val gameCode =
            SDKInformation.getInstance().dataMap.getStringData("PTCODE")
        // sign1 signs PTCODE alone; it is fed into the outer sign below rather than sent itself.
        val sign1 = SignUtils.sign(gameCode)
        val uid = publicParams.getString("userId")
        val timestamp = ActivityUtils.getTimeStamp()
        publicParams.putString("url", GM99URLConstant.customerUrl)
        publicParams.putString("includeName", includeName)
        val loginAccount = publicParams.getString("loginAccount")
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        val mToken = SignUtils.sign(loginAccount + timestamp + passportKey)
        publicParams.putString("mtimestamp", timestamp)
        publicParams.putString("mtoken", mToken)
        publicParams.putString("version", WebViewUtil.getPhoneVersion())
        publicParams.putString("timeStamp", timestamp)
        // When StringUtils.isEmpty reports uid empty, the user id is left out of the input, e.g.
        // uid "42", timestamp "123" gives sign(sign1 + "42123"), otherwise sign(sign1 + "123").
        var sign: String?
        sign = if (StringUtils.isEmpty(uid)) {
            SignUtils.sign(sign1 + timestamp)
        } else {
            SignUtils.sign(sign1 + uid + timestamp)
        }
        publicParams.putString("sign", sign)
        return publicParams
    }

    /**
     * Reuses the auto-chat bundle, with its url and token, and only adds the caller's domain,
     * which may be null.
     */
    fun getChatInfo(domain: String?): Bundle {
        val chatMap = getAutoOnlineChatInfo()
        chatMap.putString("domain", domain)
        return chatMap
    }

    /**
     * Takes the target url from the caller's bundle; if that key is missing, "url" is stored as
     * null.
     */
    fun getCustomMap(bundle: Bundle): Bundle {
        val requestEntityMap: Bundle = getPublicParams()
        requestEntityMap.putString("url", bundle.getString("url"))
        val sdkTokenData =
            SDKInformation.getInstance().packageName + GM99URLConstant.chatToken
        requestEntityMap.putString("sdkTokenData", sdkTokenData)
        return requestEntityMap
    }

    /**
     * Same token scheme as getAutoOnlineChatInfo, pointed at the FAQ url and without the
     * chat-specific fields.
     */
    fun getFAQMap(): Bundle {
        val requestEntityMap: Bundle = getPublicParams()
        requestEntityMap.putString("url", GM99URLConstant.FAQUrl)
        val sdkTokenData =
            SDKInformation.getInstance().packageName + GM99URLConstant.chatToken
        requestEntityMap.putString("sdkTokenData", sdkTokenData)
        val loginAccount = requestEntityMap.getString("loginAccount")
        val time = ActivityUtils.getTimeStamp()
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        val mToken = SignUtils.sign(loginAccount + time + passportKey)
        requestEntityMap.putString("mtimestamp", time)
        requestEntityMap.putString("mtoken", mToken)
        requestEntityMap.putString("version", WebViewUtil.getPhoneVersion())
        requestEntityMap.putString("timeStamp", time)
        return requestEntityMap
    }

    /**
     * Builds two bundles. sub_params becomes the query of the caller's target url, and the outer
     * bundle sends the user to dirLoginUrl with that full target url as "forward".
     */
    fun getFloatViewMenuMap(bundle: Bundle): Bundle {
        val publicParams = getPublicParams()

        var url: String?
        val game_id = publicParams.getString("gameId")
        // getString with a default returns "" when the key is absent or holds null, so keyData
        // never contains "null" for the server.
        val serverId: String? =
            publicParams.getString("serverId", "")
        val timeStamp = ActivityUtils.getTimeStamp()

        val loginAccount =
            publicParams.getString("loginAccount")
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        // Star-joined triple, e.g. account "abc", game "7", server "s1" gives "abc*7*s1";
        // loginAccount has no default here, so a null account appears as "null".
        val keyData = "$loginAccount*$game_id*$serverId"
        var sub_params = getPublicParams()
        val sdkTokenData = SDKInformation.getInstance().packageName + GM99URLConstant.chatToken
        sub_params.putString("sdkTokenData", sdkTokenData)
        sub_params.putString("params", keyData)
        sub_params.putString("cid", "sdk")
        sub_params.putString("scid", "sdk")
        sub_params.putString("timeStamp", timeStamp)

        // The target url is turned into a string before clear(), so clearing sub_params does not
        // affect the forward value.
        url = WebViewUtil.parseBundle2URL(bundle.getString("url"), sub_params)
        sub_params.clear()
        val mToken = SignUtils.sign(loginAccount + timeStamp + passportKey)
        publicParams.putString("url", GM99URLConstant.dirLoginUrl)
        publicParams.putString("token", mToken)
        publicParams.putString("forward", url)
        publicParams.putString("timeStamp", timeStamp)

        return publicParams
    }

    /**
     * Same construction as getFloatViewMenuMap, except that loginAccount defaults to "" here; an
     * absent account is therefore left empty in both keyData and the token input.
     */
    fun getNotificationFunctionMap(bundle: Bundle): Bundle {
        val publicParams = getPublicParams()

        var url: String?
        val game_id = publicParams.getString("gameId")
        val serverId: String? =
            publicParams.getString("serverId", "")
        val timeStamp = ActivityUtils.getTimeStamp()

        val loginAccount =
            publicParams.getString("loginAccount", "")
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        val keyData = "$loginAccount*$game_id*$serverId"
        var sub_params = getPublicParams()
        val sdkTokenData = SDKInformation.getInstance().packageName + GM99URLConstant.chatToken
        sub_params.putString("sdkTokenData", sdkTokenData)
        sub_params.putString("params", keyData)
        sub_params.putString("cid", "sdk")
        sub_params.putString("scid", "sdk")
        sub_params.putString("timeStamp", timeStamp)

        url = WebViewUtil.parseBundle2URL(bundle.getString("url"), sub_params)
        sub_params.clear()
        val mToken = SignUtils.sign(loginAccount + timeStamp + passportKey)
        publicParams.putString("url", GM99URLConstant.dirLoginUrl)
        publicParams.putString("token", mToken)
        publicParams.putString("forward", url)
        publicParams.putString("timeStamp", timeStamp)

        return publicParams
    }

    /**
     * 获取web参数
     */
    fun getParams(webType: WebViewUtil.WebType?, ext: Bundle?): Bundle {
        // Types not listed, and a null webType, fall to the else branch and get an empty Bundle,
        // which has no "url" entry.
        return when (webType) {
            WebViewUtil.WebType.FAQ -> getFAQMap()

            WebViewUtil.WebType.RECHARGE -> getRechargeMap(ext)

            WebViewUtil.WebType.UPDATE -> getUpdateMap()

            WebViewUtil.WebType.ACCOUNT -> {
                // The user-center open event is tracked before its bundle is built, so it is
                // recorded whenever this type is requested.
                RiverDataMonitor.getInstance()
                    .trackUserCenter("open")
                getUserCenterMap()
            }

            WebViewUtil.WebType.AUTOCHAT -> getAutoOnlineChatInfo()

            WebViewUtil.WebType.FIND_PWD -> getRetrievePasswordMap()

            WebViewUtil.WebType.CHATVIP -> getChatInfo("4")

            WebViewUtil.WebType.ANNOUNCEMENT -> getACParamsMap(ext)

            // For this type and the two below, ext must be non-null; the cast throws on null.
            WebViewUtil.WebType.FLOATVIEW_MENU -> getFloatViewMenuMap(ext as Bundle)

            WebViewUtil.WebType.NOTIFICATION_FUNCTION -> getNotificationFunctionMap(ext as Bundle)

            WebViewUtil.WebType.CUSTOM -> getCustomMap(ext as Bundle)

            else -> Bundle()
        }
    }

    /**
     * Purchase fields are optional. If ext is null, lacks "purchase_info" or holds another type,
     * the safe cast gives null and only the public params are used.
     */
    fun getRechargeMap(ext: Bundle?): Bundle {
        val purchaseInfo = ext?.getSerializable("purchase_info") as? PurchaseInfo

        var requestEntityMap: Bundle = getPublicParams()

        // These puts come after getPublicParams, so the purchase's serverId, roleId, roleName and
        // roleLevel replace the user's current values.
        if (purchaseInfo != null) {
            requestEntityMap.putString("productId", purchaseInfo.productId)
            requestEntityMap.putString("serverId", purchaseInfo.serverId)
            requestEntityMap.putString("roleId", purchaseInfo.roleId)
            requestEntityMap.putString("roleName", purchaseInfo.roleName)
            requestEntityMap.putString("roleLevel", purchaseInfo.roleLevel)
            requestEntityMap.putString("cpOrderId", purchaseInfo.cpOrderId)
            requestEntityMap.putString("cpProductId", purchaseInfo.cpProductId)
            requestEntityMap.putString("remark", purchaseInfo.remark)
            requestEntityMap.putString("tagCurrency", purchaseInfo.tagCurrency)
            requestEntityMap.putString("tagMoney", purchaseInfo.tagMoney)
            requestEntityMap.putString("productDesc", purchaseInfo.productDesc)
        }

        requestEntityMap.putString("url", GM99URLConstant.thridPurchasePageUrl)
        requestEntityMap.putString("timeStamp", ActivityUtils.getTimeStamp())
        // Signed over gameCode, serverId, userId and timeStamp read back from the bundle, so a
        // serverId from purchaseInfo takes precedence; any missing value joins as "null".
        val sign = SignUtils.sign(requestEntityMap.getString("gameCode") +
                requestEntityMap.getString("serverId") +
                requestEntityMap.getString("userId") +
                requestEntityMap.getString("timeStamp")
        )
        requestEntityMap.putString("sign", sign)

        // The signed map is merged into a freshly obtained RequestEntity before it is returned.
        return WebViewUtil.parseMap2Bundle(RequestEntity.obtain(), requestEntityMap)
    }

    /**
     * Public params plus the find-password page url, with no token or sign.
     */
    fun getRetrievePasswordMap(): Bundle {
        val requestEntityMap: Bundle = getPublicParams()
        requestEntityMap.putString("url", GM99URLConstant.findPwdPageUrl)
        return requestEntityMap
    }

    /**
     * Wraps an already built page URL in a dirLoginUrl session link carrying the login name,
     * token, phone version and forwardUrl.
     */
    fun getSessionUrl(forwardUrl: String): String {
        val requestEntityMap: Bundle = getPublicParams()
        val loginAccount = requestEntityMap.getString("loginAccount")
        val timeStamp = ActivityUtils.getTimeStamp()
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        val mToken = SignUtils.sign(loginAccount + timeStamp + passportKey)
        requestEntityMap.putString("loginName", loginAccount)
        requestEntityMap.putString("token", mToken)
        requestEntityMap.putString("version", WebViewUtil.getPhoneVersion())
        requestEntityMap.putString("forward", forwardUrl)
        requestEntityMap.putString("timeStamp", timeStamp)

        return WebViewUtil.parseBundle2URL(GM99URLConstant.dirLoginUrl, requestEntityMap)
    }

    /**
     * Signs with SECRETKEY over user id, login token, GAMECODE and timestamp instead of the
     * PASSPORTKEY token, and returns a URL string rather than a bundle.
     */
    fun getSessionUrlForPopup(forwardUrl: String): String {
        val gameCode =
            SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val secretKey =
            SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val timeStamp = ActivityUtils.getTimeStamp()
        val user = UserInformation.getInstance()
        val uid = user.userId2
        val loginToken = user.loginToken
        val requestEntityMap = getPublicParams()

        // Concatenation order is uid, loginToken, gameCode, timeStamp, secretKey, e.g.
        // "u1"+"t"+"g"+"123"+"s" is signed as "u1tg123s".
        val sign = SignUtils.sign(uid + loginToken + gameCode + timeStamp + secretKey)
        requestEntityMap.putString("loginName", user.loginAccount2)
        requestEntityMap.putString("loginToken", loginToken)
        requestEntityMap.putString("uid", uid)
        requestEntityMap.putString("sign", sign)
        requestEntityMap.putString("timeStamp", timeStamp)

        // An empty forwardUrl leaves the forward parameter out entirely instead of sending it
        // blank.
        if (StringUtils.isNotEmpty(forwardUrl)) {
            requestEntityMap.putString("forward", forwardUrl)
        }

        // The url is put on the RequestEntity after it is built from the map, then
        // WebViewUtil.parseMap2URLString renders the whole entity.
        val targetRequestEntity = RequestEntity.obtain(requestEntityMap)
        targetRequestEntity.put("url", GM99URLConstant.dirLoginUrl)
        return WebViewUtil.parseMap2URLString(targetRequestEntity)
    }

    fun getUpdateMap(): Bundle {
        val requestEntityMap: Bundle = getPublicParams()
        // forward is built before token and timestamp are added, so the update page URL carries
        // only the public params.
        val forward = WebViewUtil.parseBundle2URL(GM99URLConstant.userUpdatePageUrl, requestEntityMap)
        val timeStamp = ActivityUtils.getTimeStamp()
        val account = UserInformation.getInstance().loginAccount2
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        val mToken = SignUtils.sign(account + timeStamp + passportKey)
        requestEntityMap.putString("url", GM99URLConstant.dirLoginUrl)
        requestEntityMap.putString("token", mToken)
        requestEntityMap.putString("forward", forward)
        requestEntityMap.putString("timeStamp", timeStamp)
        return requestEntityMap
    }

    /**
     * Flattens a getParams bundle into one URL, with the bundle's url as base and the other
     * entries as query fields.
     */
    fun getUrl(webType: WebViewUtil.WebType?, bundle: Bundle?): String {
        val params = getParams(webType, bundle)

        val url = params.getString("url")

        // The url entry is removed before building, so the base address does not repeat itself as
        // a query field.
        params.remove("url")

        return WebViewUtil.parseBundle2URL(url, params)
    }

    /**
     * Same dirLoginUrl plus forward scheme as the menu builders, but the forward query carries the
     * full public params along with params and timeStamp, and the outer bundle also sends
     * loginName.
     */
    fun getUserCenterMap(): Bundle {
        val requestEntityMap: Bundle = getPublicParams()
        val gameId =
            SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val loginAccount = UserInformation.getInstance().loginAccount2
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        // For example, account "abc", game "7", server "s1" gives params "abc*7*s1"; gameId and
        // serverId come straight from the singletons, not from the bundle.
        val params = "$loginAccount*$gameId*$serverId"
        val sub_param = getPublicParams()
        sub_param.putString("params", params)
        sub_param.putString("timeStamp", timeStamp)
        val userCenterUrl = WebViewUtil.parseBundle2URL(GM99URLConstant.userCenterPageUrl, sub_param)
        val mToken = SignUtils.sign(loginAccount + timeStamp + passportKey)
        requestEntityMap.putString("url", GM99URLConstant.dirLoginUrl)
        requestEntityMap.putString("token", mToken)
        requestEntityMap.putString("forward", userCenterUrl)
        requestEntityMap.putString("loginName", loginAccount)
        requestEntityMap.putString("timeStamp", timeStamp)

        return requestEntityMap
    }

    @JvmOverloads
    fun wrapParamsForUrl(url: String?, needLogin: Boolean = true): String {
        val publicParams = getPublicParams()
        val timeStamp = ActivityUtils.getTimeStamp()
        publicParams.putString("timeStamp", timeStamp)
        // Public params plus timeStamp are appended to the caller's url first; with needLogin,
        // that whole URL becomes the forward of a dirLoginUrl session link.
        var targetUrl = WebViewUtil.parseBundle2URL(url, publicParams)
        if (needLogin) {
            targetUrl = getSessionUrl(targetUrl)
        }
        return targetUrl
    }

    /**
     * Combines getParams with the session wrapper: the page for webType becomes the forward value,
     * and the outer dirLoginUrl link carries a fresh token.
     */
    fun getSessionUrl(webType: WebViewUtil.WebType?, ext: Bundle?): String {
        val requestEntityMap: Bundle = getPublicParams()
        val loginAccount = requestEntityMap.getString("loginAccount")
        val timeStamp = ActivityUtils.getTimeStamp()
        val passportKey =
            SDKInformation.getInstance().dataMap.getStringData("PASSPORTKEY")
        // 目标页面的参数拼成 forward 地址
        val params = getParams(webType, ext)
        // Overwrites any timeStamp set by the chosen builder, so forward and token use the same
        // time.
        params.putString("timeStamp", timeStamp)
        // The one-argument parseBundle2URL gets the whole bundle, including its url entry, unlike
        // getUrl, which removes url first.
        val forwardUrl = WebViewUtil.parseBundle2URL(params)
        val mToken = SignUtils.sign(loginAccount + timeStamp + passportKey)
        requestEntityMap.putString("loginName", loginAccount)
        requestEntityMap.putString("token", mToken)
        requestEntityMap.putString("version", WebViewUtil.getPhoneVersion())
        requestEntityMap.putString("forward", forwardUrl)
        requestEntityMap.putString("timeStamp", timeStamp)

        return WebViewUtil.parseBundle2URL(GM99URLConstant.dirLoginUrl, requestEntityMap)
    }

    /**
     * 所有的公共的webparams都在此方法
     */
    private fun getPublicParams(): Bundle {
        // Delegates with a null ext, so no extra entries are merged.
        return getPublicParams(null)
    }

    /**
     * Values are read from the singletons at call time; fields that are unset there are stored as
     * null rather than omitted.
     */
    fun getPublicParams(ext: Bundle?): Bundle {
        // 32 is only an initial capacity; the bundle still grows if ext adds more keys.
        val params = Bundle(32)
        params.putString(
            "devicePlate",
            SDKInformation.getInstance().getDeviceBrandName()
        )
        params.putString("plat", SDKInformation.getInstance().getDeviceBrandName())
        params.putString(
            "plat",
            SDKInformation.getInstance().getDeviceBrandName()
        )
        params.putString(
            "gameId",
            SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        )
        params.putString(
            "packageName",
            SDKInformation.getInstance().packageName
        )
        params.putString(
            "packageVersion",
            SDKInformation.getInstance().versionName
        )
        params.putString(
            "zone",
            UserInformation.getInstance().appLanguage
        )
        params.putString("country", SDKInformation.getInstance().manufacturer)
        // userName and loginAccount carry the same account, as do gameId and game_id, serverId and
        // sid, and roleId and role_id, so pages can read either key.
        params.putString("userName", UserInformation.getInstance().loginAccount2)
        params.putString("origin", "sdk")
        params.putString(
            "loginAccount",
            UserInformation.getInstance().loginAccount2
        )

        params.putString("sdkToken", "android-app")
        params.putString(
            "game_id",
            SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        )
        params.putString(
            "gameCode",
            SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        )
        params.putString(
            "userId",
            UserInformation.getInstance().userId2
        )
        params.putString("plat", SDKInformation.getInstance().getDeviceBrandName())

        params.putString(
            "serverId",
            UserInformation.getInstance().serverId
        )
        params.putString(
            "sid",
            UserInformation.getInstance().serverId
        )
        params.putString(
            "roleId",
            UserInformation.getInstance().roleId
        )
        params.putString(
            "role_id",
            UserInformation.getInstance().roleId
        )
        params.putString(
            "roleName",
            UserInformation.getInstance().roleName
        )
        params.putString(
            "roleLevel",
            UserInformation.getInstance().roleLevel
        )
        params.putString("language", SDKInformation.getInstance().languageCode)
        params.putString(
            "appLanguage",
            UserInformation.getInstance().appLanguage
        )
        // ext is merged last, so its entries replace any public key of the same name; a null or
        // empty ext leaves the defaults as they are.
        if (ext != null && ext.size() > 0) {
            params.putAll(ext)
        }
        return params
    }
}
