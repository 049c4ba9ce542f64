/*
 * Forwards debug and warning lines, each under the caller's tag, to the Android log.
 */
package com.elvano.analysis;

import android.util.Log;

public class AnalysisLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
