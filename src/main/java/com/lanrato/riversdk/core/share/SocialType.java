package com.lanrato.riversdk.core.share;

/** Where a share goes, with the package of that social app. */
public enum SocialType {
    FACEBOOK_TYPE("com.facebook.katana"),
    MESSENGER_TYPE("com.facebook.orca"),
    LINE_TYPE("jp.naver.line.android"),
    TWITTER_TYPE("com.twitter.android");

    final String packageName;

    SocialType(String packageName) {
        this.packageName = packageName;
    }
}
