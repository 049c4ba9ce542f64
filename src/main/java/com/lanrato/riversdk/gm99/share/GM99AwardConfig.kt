/*
 * Supplies the share-award settings: only the Facebook social type qualifies for an award, the
 * award host comes from the host manager, and the secret key is a fixed literal.
 */
package com.lanrato.riversdk.gm99.share

import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.sharesupport.ShareAwardConfig

class GM99AwardConfig : ShareAwardConfig {

    override fun isSupportShareAward(socialType: SocialType): Boolean {
        when (socialType) {
            SocialType.FACEBOOK_TYPE -> return true
            else -> return false
        }
    }

    override fun getAwardHost(): String {
        // 4: FB 应用域名
        return HostDRManager.getInstance().getHost(4)
    }

    override fun getSecretKey(): String {
        return "SHARE_SECRET_KEY_PLACEHOLDER"
    }
}
