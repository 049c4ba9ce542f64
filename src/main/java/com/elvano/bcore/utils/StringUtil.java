/*
 * Helpers for building strings and for flattening a parsed JSONObject into a map of text values.
 */
package com.elvano.bcore.utils;

import com.elvano.android.framework.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {

    /**
     * Concatenates the parts in order, for example ("a", "b", "c") gives "abc"; a null part adds
     * the text "null".
     */
    public static String assem(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Each key with its value as text; a null object gives an empty map. */
    public static Map<String, String> jsonToMap(JSONObject obj) {
        Map<String, String> map = new HashMap<>();
        if (obj != null) {
            for (Map.Entry<String, Object> e : obj.entrySet()) {
                // Each value becomes its String.valueOf text: a nested object or array becomes its
                // JSON text, and a null value becomes "null".
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return map;
    }
}
