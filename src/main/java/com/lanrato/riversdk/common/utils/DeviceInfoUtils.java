/*
 * Reads device values for requests: Android id, brand, manufacturer, OS version, user agent,
 * language, MAC address, network type, and whether a su binary exists. getAndroidId uses the
 * application proxy's context, while the other context-taking methods use the caller's. Failures
 * and nulls become "" or "NONE" instead of exceptions.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.io.File;
import java.util.Locale;

public class DeviceInfoUtils {

    public static String getAndroidId() {
        Context context = RiverSDKApplicationProxy.getContext();
        // Gives "" until the application proxy has a context.
        return context == null ? "" : getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id becomes "".
        return id == null ? "" : id;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        // A missing http.agent property becomes the text "null".
        return String.valueOf(System.getProperty("http.agent"));
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            // Any failure to read the Wi-Fi service or its connection info gives "".
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** "WIFI", "MOBILE", ... of the active network, or "NONE". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not connected all give
        // "NONE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static boolean isRooted(Context context) {
        // Looks for a file named su in four system paths.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                // Returns on the first path found; for example, /system/xbin/su alone is enough to
                // report true.
                return true;
            }
        }
        return false;
    }
}
