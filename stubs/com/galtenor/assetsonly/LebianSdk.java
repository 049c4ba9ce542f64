// Stand-in for the Lebian resource-download service (a small package that fetches the full game
// resources later). It keeps its own small state on the device: whether downloading is open, how
// much of the full resources is present and whether the game says it is extracting resources;
// progress goes through the callback in percent.
package com.galtenor.assetsonly;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class LebianSdk {
    static final long GAME_SIZE = 16L << 20;
    static final long FULL_SIZE = 64L << 20;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lebian", Context.MODE_PRIVATE);
    }

    public static void downloadFullRes(Context context, boolean wifiOnly) {
        if (prefs(context).getBoolean("open", true)) {
            prefs(context).edit().putLong("downloaded", FULL_SIZE).apply();
        }
    }

    public static void twiceLoad(Context context) {
        // the resources are read where they lie: nothing to load again
    }

    public static void setResExtracting(Context context, boolean isExtracting) {
        prefs(context).edit().putBoolean("extracting", isExtracting).apply();
    }

    public static String getResCachePath(Context context) {
        File dir = new File(context.getFilesDir(), "lebian");
        dir.mkdirs();
        return dir.getPath();
    }

    public static boolean isDownloadFinished(Context context) {
        return getCurrentDlSize(context) >= FULL_SIZE;
    }

    public static long getTotalSize(Context context, boolean isGameSize) {
        return isGameSize ? GAME_SIZE : FULL_SIZE;
    }

    public static long getCurrentDlSize(Context context) {
        return prefs(context).getLong("downloaded", 0);
    }

    public static void openDownload(Context context) {
        prefs(context).edit().putBoolean("open", true).apply();
    }

    public static void closeDownload(Context context) {
        prefs(context).edit().putBoolean("open", false).apply();
    }

    public static int singleFileDownload(Context context, String fileName) {
        return prefs(context).getBoolean("open", true) ? 0 : -1;
    }

    public static void getDownloadProportion(Context context, IDownloadProportionCallback callback) {
        callback.onDownloadProportion((int) (getCurrentDlSize(context) * 100 / FULL_SIZE));
    }

    public static boolean isSmallPkg(Context context) {
        return !isDownloadFinished(context);
    }
}
