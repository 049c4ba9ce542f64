/*
 * Checks whether the app was built debuggable.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

public class DebugUtils {

    /** Whether the app is built debuggable. */
    public static boolean isDebuggable() {
        Context context = RiverSDKApplicationProxy.getContext();
        // Reports false until the application proxy has a context.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
