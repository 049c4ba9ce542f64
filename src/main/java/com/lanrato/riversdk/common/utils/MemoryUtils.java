/*
 * Reports the device's total RAM as a string of whole megabytes.
 */
package com.lanrato.riversdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    /** The device's total memory in MB. */
    public static String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division truncates: 3,900,000,000 bytes gives "3719", not 3719.34.
        return String.valueOf(info.totalMem / (1024 * 1024));
    }
}
