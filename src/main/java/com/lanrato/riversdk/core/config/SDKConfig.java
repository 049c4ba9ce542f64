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
}
