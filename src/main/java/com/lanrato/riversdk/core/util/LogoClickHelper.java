package com.lanrato.riversdk.core.util;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PrefUtils;

/** The login logo's hidden switch: status "1" turns debug mode on from the next start (LogInitializer reads it). */
public class LogoClickHelper {

    public static void setClickStatus(Context context, String status) {
        PrefUtils.putBoolean(context, "RiverSDK.DebugMode", "1".equals(status));
    }
}
