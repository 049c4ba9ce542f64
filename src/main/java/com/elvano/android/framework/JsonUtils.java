/*
 * Parses JSON text with org.json and copies the tree into the framework's own JSONObject and
 * JSONArray types, which are a LinkedHashMap and an ArrayList. The copy walks the tree
 * recursively, so nested objects and arrays become framework types too, and JSON null becomes a
 * Java null.
 */
package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONArray;
import com.elvano.android.framework.json.JSONObject;

import org.json.JSONException;

import java.util.Iterator;

public class JsonUtils {

    /** Parses a JSON object; text that is not one throws IllegalArgumentException. */
    public static JSONObject parseObject(String text) {
        try {
            // org.json.JSONObject throws unless the text is an object, so the cast on the
            // converted result always holds.
            return (JSONObject) convert(new org.json.JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Objects become JSONObject maps and arrays become JSONArray lists, both recursively; strings,
     * numbers and booleans are kept as org.json gives them, and JSONObject.NULL becomes null. For
     * example, {"a":[1,null]} becomes a map with a mapped to the list [1, null].
     */
    private static Object convert(Object value) throws JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject in = (org.json.JSONObject) value;
            JSONObject out = new JSONObject();
            for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, convert(in.get(key)));
            }
            return out;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray in = (org.json.JSONArray) value;
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.add(convert(in.get(i)));
            return out;
        }
        return value == org.json.JSONObject.NULL ? null : value;
    }
}
