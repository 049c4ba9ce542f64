/*
 * Collects device and network descriptors as strings for reporting. It builds device identifiers
 * from the IMEI, ANDROID_ID or a pseudo ID derived from Build fields, and also reports the OS
 * version, locale language, screen size, mobile operator and connection type. Every method is
 * static and keeps no state. The one outside input shared by the two ID methods is BCoreUrls'
 * isForeign flag, which decides whether the IMEI is consulted at all. Lookups that can fail from a
 * missing permission or an absent system service return fixed placeholders such as "0", "other" or
 * "NETWORK UNAVAILABLE" instead of throwing.
 */
package com.elvano.bcore.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.elvano.analysis.AnalysisLog;
import com.elvano.bcore.base.BCoreUrls;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息类
 */
public class DeviceUtil {

    /**
     * 新版获取设备id
     */
    public static String getNewDeviceID(Context context) {
        //android_id获取
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID becomes "0". That is also the final result when no IMEI is
        // found, so a device with neither value yields "0".
        if (TextUtils.isEmpty(androidId)) {
            androidId = "0";
        }

        //国内版优先使用imei,其他地区直接返回android_id
        String result = androidId;
        // When isForeign is true, the ANDROID_ID is kept as is. Otherwise getDeviceIdImei is
        // tried, and its "0" sentinel leaves the ANDROID_ID in place. So a non-foreign device with
        // no readable IMEI still returns its ANDROID_ID.
        boolean isForeign = BCoreUrls.getInstance().isForeign();
        if (isForeign) {
            result = androidId;
        } else {
            String imei = getDeviceIdImei(context);
            if (!"0".equals(imei)) {
                result = imei;
            }
        }
        return result;
    }

    /**
     * 获取设备ID，格式为 imei(或伪ID)_androidId_0
     */
    public static String getDeviceId(Context context) {
        // Builds three underscore-joined fields. The first is the pseudo ID when isForeign is
        // true, otherwise the IMEI or "0". The second is the ANDROID_ID or "0", and the third is
        // the literal "0". For example, a non-foreign device whose IMEI read throws
        // SecurityException yields "0_<androidId>_0".
        StringBuffer sb = new StringBuffer();

        boolean isForeign = BCoreUrls.getInstance().isForeign();
        if (isForeign) {
            sb.append(getUniquePsuedoID()).append("_");
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                // Without a telephony service the whole ID collapses to "0_0_0", and the
                // ANDROID_ID is not read at all.
                return "0_0_0";
            }

            String imei = "0";
            try {
                // This read can throw SecurityException without the phone-state permission, or
                // return null. Both cases end as "0" through the emptiness check below.
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                AnalysisLog.w("Tools", "获取imei失败，可能是权限问题");
            } catch (Exception e) {
                AnalysisLog.d("getDeviceId", Log.getStackTraceString(e));
            }
            imei = TextUtils.isEmpty(imei) ? "0" : imei;
            sb.append(imei).append("_");
        }

        //android_id获取
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = TextUtils.isEmpty(androidId) ? "0" : androidId;
        sb.append(androidId).append("_");

        // The third field is constant, so every ID produced here ends in "_0".
        sb.append("0");

        return sb.toString();
    }

    public static String getPhoneNumber(Context context) {
        // Returns "-1" for every context; the context argument is never read.
        return "-1";
    }


    /**
     * 国内版本使用imei返回deviceid
     */
    public static String getDeviceIdImei(Context context) {
        // Returns "0" when the service is missing, the read throws, or the value is null or empty.
        // getNewDeviceID relies on exactly this "0" to detect that no IMEI is available.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "0";
        }

        StringBuffer sb = new StringBuffer();
        String imei = "0";
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w("DeviceUtil", "获取imei失败，可能是权限问题");
        } catch (Exception e) {
            Log.w("Tools", "获取imei失败：" + e.toString());
        }
        imei = TextUtils.isEmpty(imei) ? "0" : imei;
        sb.append(imei);
        return sb.toString();
    }

    public static String getDivaceName() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidVerion() {
        String androidVerion = Build.VERSION.RELEASE;
        // An empty RELEASE string is reported as "1.0".
        return TextUtils.isEmpty(androidVerion) ? "1.0" : androidVerion;
    }

    public static String getLanguage() {
        // Returns only the language code of the default locale, without the country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * @param context
     * @return NETWORK UNAVAILABLE WIFI 2G 3G 4G WAP
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return "NETWORK UNAVAILABLE";
        }

        NetworkInfo activeNetInfo = null;
        try {
            // A SecurityException here leaves activeNetInfo null, so a missing network-state
            // permission is reported as "NETWORK UNAVAILABLE".
            activeNetInfo = manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Log.w("Tools", "获取networkinfo失败，可能是权限问题");
        }

        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            return "NETWORK UNAVAILABLE";
        }

        if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
            // For Wi-Fi the result is the type name reported by NetworkInfo, not a fixed label
            // like the mobile cases use.
            return activeNetInfo.getTypeName();
        }

        if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are mapped to generation labels by the explicit case groups below. A
            // subtype not listed in any case falls to the name check in default.
            int netSubFlag = activeNetInfo.getSubtype();
            switch (netSubFlag) {
                case TelephonyManager.NETWORK_TYPE_CDMA: // iTime = 4;
                case TelephonyManager.NETWORK_TYPE_EDGE: // iTime = 2;
                case TelephonyManager.NETWORK_TYPE_GPRS: // iTime = 1;
                case TelephonyManager.NETWORK_TYPE_1xRTT: // iTime = 7;
                case TelephonyManager.NETWORK_TYPE_IDEN:// iTime = 11
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // iTime = 5;
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // iTime = 6;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:// iTime = 12;
                case TelephonyManager.NETWORK_TYPE_EHRPD: // iTime = 14;
                case TelephonyManager.NETWORK_TYPE_HSPAP: // iTime = 15;
                case TelephonyManager.NETWORK_TYPE_HSDPA: // iTime = 8;
                case TelephonyManager.NETWORK_TYPE_HSPA: // iTime = 10;
                case TelephonyManager.NETWORK_TYPE_HSUPA: // iTime = 9;
                case TelephonyManager.NETWORK_TYPE_UMTS: // iTime = 3;
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:// iTime = 13;
                    return "4G";

                default:
                    // Unlisted subtypes, including any newer than LTE, are classified by subtype
                    // name. TD-SCDMA, WCDMA and CDMA2000 count as "3G", ignoring case. Any other
                    // name, including a null one, becomes "WAP".
                    String subname = activeNetInfo.getSubtypeName();
                    if ("TD-SCDMA".equalsIgnoreCase(subname)
                            || "WCDMA".equalsIgnoreCase(subname)
                            || "CDMA2000".equalsIgnoreCase(subname)) {
                        return "3G";
                    } else {
                        return "WAP";
                    }
            }
        } else {
            // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, is also
            // reported as "NETWORK UNAVAILABLE".
            return "NETWORK UNAVAILABLE";
        }
    }

    public static String getNetOperator(Context context) {

        String netOperator = "other";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return netOperator;
        }
        String imsi = "0";
        try {
            // getSubscriberId can throw or return null. A null or empty IMSI leads to "other".
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            Log.w("Tools", "获取getSubscriberId失败，可能是权限问题");
        } catch (Exception e) {
            Log.w("Tools", "获取getSubscriberId失败，" + e.toString());
        }

        if (TextUtils.isEmpty(imsi)) {
            return netOperator;
        } else if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            netOperator = "chinaMobile";
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            netOperator = "chinaUnicom";
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
            netOperator = "chinaTelecom";
        } else if (imsi.startsWith("46020")) {
            netOperator = "chinaTietong";
        } else {
            netOperator = "other";
        }

        return netOperator;
    }

    @SuppressWarnings("deprecation")
    public static String getResolution(final Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // An Activity is measured through its window's default display. Any other context uses the
        // resource display metrics. The result is width then height, so a 1080 by 1920 portrait
        // screen gives "1080*1920".
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return "" + width + "*" + height;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 说明：检测用户是否联网
     *
     * @param context
     * @return true为网络可用 false为网络不可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Starts from true, and only a null or disconnected active network turns it false. A
        // missing ConnectivityManager or any exception is reported as connected.
        boolean isNetwork = true;
        try {
            ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cwjManager) {
                return true;
            }
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                isNetwork = false;
            }
        } catch (Exception e) {
            isNetwork = true;
        }
        return isNetwork;
    }

    public static String getUniquePsuedoID() {
        // Appends seven digits to "35", each being the length of one Build string mod 10, for 9
        // characters in all. For example, a BRAND of length 6 contributes "6", and a BOARD of
        // length 12 contributes "2".
        String m_szDevIDShort = "35" + //we make this look like a valid IMEI
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        String serial;
        try {
            // SERIAL is read by reflection. The UUID takes the short ID's hash as its high bits
            // and the serial's hash as its low bits. If the field is missing or null, the
            // exception path hashes the literal "serial" instead, so the ID then depends only on
            // the Build fields.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }
}
