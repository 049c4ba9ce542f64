package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/** The app's manifest meta-data (RiverSDK.* settings), read by key. */
public class DataBundle {
    private final Bundle bundle = new Bundle();

    public synchronized void putBundle(Bundle data) {
        if (data != null) {
            bundle.putAll(data);
        }
    }

    public synchronized int size() {
        return bundle.size();
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    /** The value as text (numbers included), or def when absent. */
    public synchronized String getStringData(String key, String def) {
        Object value = bundle.get(key);
        return value == null ? def : String.valueOf(value);
    }

    public synchronized boolean getBoolData(String key, boolean def) {
        Object value = bundle.get(key);
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
    }
}
