/*
 * Defines string keys for ad data entries; AdPlatformManager adds the active platform's unique id
 * to the AdjustFactory platform under APPS.
 */
package com.lanrato.riversdk.adplugin;

/**
 * 广告数据部分需要用到的key声明
 */
public class AdDataKeys {
    public static final String APPS = "apps";
    public static final String ANDROID_ID = "androidId";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String GP_ID = "gpId";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String BRAND = "brand";
}
