package com.lanrato.riversdk.component.core.model;

/** The store or sign-in platform, and the store keys set before a purchase. */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, ONESTORE, HUAWEI, DMM, FACEBOOK
    }

    private static String googlePublicKey = "";
    private static String huaweiPublicKey = "";
    private static String oneStoreApplicationId = "";
    private static String oneStoreDeveloperPayload = "";
    private static boolean dmm;

    public static void setGooglePublicKey(String key) {
        googlePublicKey = key;
    }

    public static void setHuaweiPublicKey(String key) {
        huaweiPublicKey = key;
    }

    public static void setOneStoreParams(String applicationId, String developerPayload) {
        oneStoreApplicationId = applicationId;
        oneStoreDeveloperPayload = developerPayload;
    }

    public static void setDmmParams() {
        dmm = true;
    }
}
