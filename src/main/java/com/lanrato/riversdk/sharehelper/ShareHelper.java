/*
 * Builds the social type's name from the platform's, so FACEBOOK becomes FACEBOOK_TYPE. A platform
 * with no such SocialType constant makes valueOf throw IllegalArgumentException.
 */
package com.lanrato.riversdk.sharehelper;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.shareprovider.FacebookShareProvider;

/** Finds the share provider registered for a platform. */
public class ShareHelper {
    public FacebookShareProvider forPlatform(PlatformInfo.Platform platform) {
        return ShareManager.getInstance().getProvider(SocialType.valueOf(platform.name() + "_TYPE"));
    }
}
