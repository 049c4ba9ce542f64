package com.lanrato.riversdk.component.core.model;

/**
 * The store or sign-in platform. The store keys set before a purchase are not kept: the billing
 * here checks no signature with them.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, ONESTORE, HUAWEI, DMM, FACEBOOK
    }

    public static void setGooglePublicKey(String key) {
    }

    public static void setHuaweiPublicKey(String key) {
    }

    public static void setOneStoreParams(String applicationId, String developerPayload) {
    }

    public static void setDmmParams() {
    }
}
