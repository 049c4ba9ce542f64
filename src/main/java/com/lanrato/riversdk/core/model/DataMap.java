package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/** The SDK's configuration values by key. */
public class DataMap extends HashMap<String, String> {

    public DataMap(int capacity) {
        super(capacity);
    }

    /** The value, or "" when the key is absent. */
    public String getStringData(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }
}
