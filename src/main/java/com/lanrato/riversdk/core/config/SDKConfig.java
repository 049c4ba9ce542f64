package com.lanrato.riversdk.core.config;

/**
 * The game's SDK configuration, read by SdkConfigLoader into SdkInformation's DataMap (field name
 * = key). The server keeps the same game code, product id and keys.
 */
public class SDKConfig {
    public static final String GAMECODE = "king";
    public static final String PRODUCTID = "1001";
    public static final String PTCODE = "gm99";
    public static final String SECRETKEY = "king-secret-key";
    public static final String PASSPORTKEY = "king-passport-key";
    public static final String APPFLYER_KEY = "king-appsflyer-key";
    public static final String ADJUST_KEY = "king-adjust-key";
    public static final String FACEBOOK_APP_ID = "100000000000001";
    public static final String SDK_API_CLASS = "com.lanrato.riversdk.gm99.GM99SDKApi";
    public static final String APPLICATION_CLASS = "com.lanrato.riversdk.gm99.GM99Application";
}
