/*
 * Reads the device and app values that go into a log row, plus two values the logger keeps for
 * itself. Most device values are passed through from DeviceUtil. The install flag and the device
 * cookie live in the "log_collector" preferences, and channel and config ids come from the
 * manifest meta-data. Other methods report whether the app was installed and read or create the
 * cookie, so each row of one install carries the same cookie.
 */
package com.elvano.sdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvano.bcore.utils.DeviceUtil;

import java.util.UUID;

/**
 * Device and app values of a log row. Those DeviceUtil has are taken from it; the install mark and
 * the device cookie live in the "log_collector" preferences; channel and config ids are the
 * application's meta-data "channel_id" and "config_id".
 */
public class Tools {

    /**
     * Every helper reopens the same preferences file by name, so the install flag and the cookie
     * always share one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("log_collector", Context.MODE_PRIVATE);
    }

    public static boolean isInstalled(Context context) {
        return prefs(context).getBoolean("installed", false);
    }

    public static void setInstalled(Context context) {
        // commit writes synchronously, so a later isInstalled in the same run reads true.
        prefs(context).edit().putBoolean("installed", true).commit();
    }

    /** A random id made once per install. */
    public static String getDeviceCookie(Context context) {
        String cookie = prefs(context).getString("device_cookie", null);
        // Only the first call on an install finds no cookie; it generates a UUID and stores it.
        if (cookie == null) {
            cookie = UUID.randomUUID().toString();
            // The cookie is committed before it is returned, so later calls and later runs read
            // this same value.
            prefs(context).edit().putString("device_cookie", cookie).commit();
        }
        return cookie;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** The name the user gave the device, else its model. */
    public static String getDeviceUser(Context context) {
        // The user-set device name is read from global settings; a null or empty name falls back
        // to Build.MODEL.
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static String getChannelId(Context context) {
        return metaData(context, "channel_id");
    }

    public static String getConfigId(Context context) {
        return metaData(context, "config_id");
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data value keeps the manifest's type; a numeric entry such as 123 is read
            // as a number and returned as "123" by toString.
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            // A missing key or missing meta-data both give "".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    public static String getNetworkType(Context context) {
        return DeviceUtil.getNetworkType(context);
    }

    public static String getNetOperator(Context context) {
        return DeviceUtil.getNetOperator(context);
    }

    public static String getAndroidVerion() {
        return DeviceUtil.getAndroidVerion();
    }

    public static String getLanguage() {
        return DeviceUtil.getLanguage();
    }

    public static String getPhoneNumber(Context context) {
        return DeviceUtil.getPhoneNumber(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtil.isNetworkConnected(context);
    }
}
