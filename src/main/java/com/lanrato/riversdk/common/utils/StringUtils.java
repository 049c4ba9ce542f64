/*
 * Provides null-safe string checks and turns objects into JSON or plain text. Most of the text
 * helpers only call String.valueOf, so a null input becomes "null". toJson and objectToString both
 * go through toJsonString.
 */
package com.lanrato.riversdk.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isValidUrl(String url) {
        // matches() requires WEB_URL to match the whole string, not just a part of it.
        return isNotEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** JSON text of an object: org.json values as they are, other objects through Gson. */
    public static String toJsonString(Object o) {
        // These values are already JSON or text, so Gson is skipped; a null input returns "null".
        if (o == null || o instanceof JSONObject || o instanceof JSONArray || o instanceof CharSequence) {
            return String.valueOf(o);
        }
        try {
            return GsonHolder.getGson().toJson(o);
        } catch (RuntimeException e) {
            // If Gson throws while serializing, the object's toString text is returned instead.
            return String.valueOf(o);
        }
    }

    public static String toJson(Object o) {
        return toJsonString(o);
    }

    public static String objectToString(Object o) {
        return toJsonString(o);
    }

    public static String jsonToString(JSONObject o) {
        return String.valueOf(o);
    }

    public static String formatJson(JSONObject o) {
        return String.valueOf(o);
    }

    public static String toLogString(JSONObject o) {
        return String.valueOf(o);
    }

    public static String toDisplayString(Object o) {
        return String.valueOf(o);
    }

    public static String valueOf(Object o) {
        return String.valueOf(o);
    }
}
