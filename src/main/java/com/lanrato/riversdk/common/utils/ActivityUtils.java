/*
 * Activity and timing helpers, plus readers of the Google and Huawei advertising ids, each with a
 * fallback on failure.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class ActivityUtils {

    /** Seconds since the epoch, as sent in signed requests. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Same value as getTimeStamp, under a second spelling.
     */
    public static String getTimestamp() {
        return getTimeStamp();
    }

    public static boolean isActivityAlive(Activity activity) {
        // A null, finishing or destroyed activity counts as not alive, so finishActivity and
        // isActivityValid skip it.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static void finishActivity(Activity activity) {
        if (isActivityAlive(activity)) {
            activity.finish();
        }
    }

    /** The Google advertising id; blocking, so called off the main thread. "" when unavailable. */
    public static String getAdId(Context context) {
        try {
            // Any failure, such as missing Play services, gives "".
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isLimitAdTracking(Context context) {
        try {
            // An unreadable setting is reported as tracking not limited.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getHuaweiAdId(Context context) {
        try {
            // Same lookup through the Huawei identifier library; it gives "" on failure.
            return com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }
}
