package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.utils.PrefUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK log output. Mode 1 prints every level; mode 2 prints errors only. The mode saved by
 * saveLogMode is read back by LogInitializer at the next start and by resumePrint. What is
 * printed is also kept in the log file that LogUploader sends.
 */
public class LogHelper {
    public static final String PREF_LOG_MODE = "RiverSDK.LogMode";
    private static String logTag = "RiverSDK";
    private static volatile int logMode = 2;
    private static File logFile;

    public static void init(Context context, String tag, int mode) {
        logTag = tag;
        logMode = mode;
        logFile = new File(context.getCacheDir(), "riversdk_log.txt");
    }

    public static File getLogFile() {
        return logFile;
    }

    private static synchronized void keep(String level, String tag, String msg) {
        if (logFile != null) {
            try (FileWriter out = new FileWriter(logFile, true)) {
                out.write(System.currentTimeMillis() + " " + level + " " + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
                // the log file is best effort
            }
        }
    }

    public static void saveLogMode(Context context, int mode) {
        PrefUtils.putInt(context, PREF_LOG_MODE, mode);
        logMode = mode;
    }

    public static void resumePrint(Context context) {
        int saved = PrefUtils.getInt(context, PREF_LOG_MODE, -1);
        if (saved != -1) {
            logMode = saved;
        }
    }

    public static void d(String tag, String msg) {
        if (logMode == 1) {
            Log.d(logTag, tag + ": " + msg);
            keep("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logMode == 1) {
            Log.i(logTag, tag + ": " + msg);
            keep("I", tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logMode == 1) {
            Log.w(logTag, tag + ": " + msg);
            keep("W", tag, msg);
        }
    }

    public static void w(String msg) {
        w(logTag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(logTag, tag + ": " + msg);
        keep("E", tag, msg);
    }
}
