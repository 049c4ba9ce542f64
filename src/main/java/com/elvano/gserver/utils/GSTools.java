/*
 * Helpers for the game-role requests and the device: an update time kept in private preferences,
 * request signing, Base64 packing of role lists and a composite device id. completeRequest appends
 * appId and a timestamp and then computes the sign from every body field present at that moment,
 * so callers must add their own fields first.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvano.android.framework.CryptUtils;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.gserver.GSConfig;
import com.elvano.gserver.entity.GSData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class GSTools {

    /**
     * Returns the value saveUpdateTime stored under up_time, or 0 if nothing was saved.
     */
    public static long getUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constant.PRE_NAME, Context.MODE_PRIVATE);
        return sp.getLong("up_time", 0);
    }

    public static boolean saveUpdateTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(Constant.PRE_NAME, Context.MODE_PRIVATE);
        return sp.edit().putLong("up_time", time).commit();
    }

    /**
     * 完善默认的参数
     */
    public static void completeRequest(RequestParams params) {
        if (params == null) {
            return;
        }
        params.addBodyParameter("appId", GSConfig.getInstance().getAppId());
        // Timestamp in whole seconds, e.g. 1234567 ms becomes 1234.
        params.addBodyParameter("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // Added after appId and ts so that both are signed; the sign field itself is never part of
        // its own input.
        params.addBodyParameter("sign", getSign(params, GSConfig.getInstance().getAppKey()));

        params.addHeader("Accept-Encoding", "gzip");
    }

    public static String completeRoles(List<GSData> data) {

        if (data != null && data.size() > 0) {
            JSONArray objs = new JSONArray();
            for (int i = 0; i < data.size(); i++) {
                objs.put(GSConvert.data2Obj(data.get(i)));
            }
            return base64(objs.toString());
        }
        // A null or empty list returns null, not an encoded empty array.
        return null;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // Without a TelephonyManager all three parts fall back to 0.
            return "0_0_0";
        }
        StringBuffer sb = new StringBuffer();
        String imei = "0";
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w("Tools", "获取imei失败，可能是权限问题");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result has the form imei_androidId_0; an IMEI that is empty or could not be read,
        // e.g. after a SecurityException, stays 0.
        sb.append(TextUtils.isEmpty(imei) ? "0" : imei).append("_");

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sb.append(TextUtils.isEmpty(androidId) ? "0" : androidId).append("_").append("0");

        return sb.toString();
    }

    /**
     * 获取签名
     */
    private static String getSign(RequestParams params, String key) {
        List<NameValuePair> bodyParams = params.getBodyParams();
        if (bodyParams == null || bodyParams.size() <= 0) {
            return "";
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < bodyParams.size(); i++) {
            String name = bodyParams.get(i).getName();
            String value = bodyParams.get(i).getValue();
            if (!TextUtils.isEmpty(name)) {
                // Fields with empty names are skipped, and a null value becomes the text null
                // through string concatenation.
                list.add("&" + name + "=" + value);
            }
        }
        // Sorts the whole strings, e.g. &ts=5, &appId=7, &gameId=1 become &appId=7&gameId=1&ts=5;
        // the leading & is then dropped and the key appended before hashing.
        Collections.sort(list);
        StringBuffer sb = new StringBuffer();
        for (String tar : list) {
            sb.append(tar);
        }
        return CryptUtils.getMD5(sb.substring(1) + key);
    }

    private static String base64(String val) {
        // Base64.DEFAULT breaks lines every 76 characters, so those breaks are stripped to give a
        // single line.
        return Base64.encodeToString(val.getBytes(), Base64.DEFAULT).replace(
                "\n", "").replace(" ", "");
    }
}
