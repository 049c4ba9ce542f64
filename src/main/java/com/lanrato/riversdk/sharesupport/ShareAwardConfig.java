package com.lanrato.riversdk.sharesupport;

import com.lanrato.riversdk.core.share.SocialType;

/** Which shares earn an award, and the award server with its signing key. */
public interface ShareAwardConfig {
    boolean isSupportShareAward(SocialType socialType);

    String getAwardHost();

    String getSecretKey();
}
