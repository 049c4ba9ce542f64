package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /** The app's package name (sent as "packageName"). */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's version name (sent as "packageVersion"); "" if unknown. */
    public static String getVersionName(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The package that installed the app; "" for a side-loaded one. */
    public static String getReferrer(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
