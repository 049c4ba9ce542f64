package com.elvano.android.framework.json;

import java.util.LinkedHashMap;

/**
 * A parsed JSON object: a map of its keys to String, Number, Boolean, JSONObject or JSONArray.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    @Override
    public String toString() {
        return new org.json.JSONObject(this).toString();
    }
}
