/*
 * Reads and writes SharedPreferences in private mode. Each call names the file, or the shorter
 * overloads use a default file derived from the package name. Every write opens its own editor and
 * applies it asynchronously, while putBundle batches a whole Bundle into a single editor. The set*
 * methods behave exactly like put*.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * SharedPreferences by file name. The three-argument forms use the app's default file.
 */
public class PrefUtils {

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static String defaultFile(Context context) {
        // For the package "com.example" this gives "com.example_preferences".
        return context.getPackageName() + "_preferences";
    }

    public static String getString(Context context, String file, String key, String def) {
        return sp(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    public static void setString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return sp(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return sp(context, file).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    /** Strings, booleans, ints and longs of the bundle, written in one commit. */
    public static void putBundle(Context context, String file, Bundle bundle) {
        SharedPreferences.Editor editor = sp(context, file).edit();
        // All keys go into one editor, so they are stored together by the single apply at the end.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Any other type, such as a float or a String array, is stored as its toString
                // text; a null value is passed as a null string, which the editor treats as
                // removing the key.
                editor.putString(key, value == null ? null : value.toString());
            }
        }
        // apply updates the in-memory values at once and writes to disk in the background; write
        // failures are not reported to the caller.
        editor.apply();
    }

    public static void remove(Context context, String file, String key) {
        sp(context, file).edit().remove(key).apply();
    }

    public static void clear(Context context, String file) {
        sp(context, file).edit().clear().apply();
    }

    /**
     * Default-file overloads exist only for booleans and ints; strings and removal always need an
     * explicit file name.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBoolean(context, defaultFile(context), key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return getInt(context, defaultFile(context), key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, defaultFile(context), key, value);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, defaultFile(context), key, value);
    }
}
