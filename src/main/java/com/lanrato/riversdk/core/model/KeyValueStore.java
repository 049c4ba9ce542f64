/*
 * Contract for a typed key-value store with string, boolean, int and long setters and getters,
 * plus setBundle to hand over a whole Bundle. Each getter is given a default value, and every call
 * carries a Context.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

public interface KeyValueStore {
    void setString(Context context, String key, String value);

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    String getString(Context context, String key, String defaultValue);

    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    long getLong(Context context, String key, long defaultValue);

    void setBundle(Context context, Bundle data);
}
