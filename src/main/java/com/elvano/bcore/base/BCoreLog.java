/*
 * Writes bcore's messages to the Android log under one fixed tag, at the verbose, debug, info or
 * warning level.
 */
package com.elvano.bcore.base;

import android.util.Log;

public class BCoreLog {

    private static final String TAG = "bcore";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
