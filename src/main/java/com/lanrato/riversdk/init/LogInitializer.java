/*
 * Reads the debug and log switches from preferences and pushes the debug flag into DebugManager.
 * It then initialises LogHelper with the resolved log mode; onCreate does nothing.
 */
package com.lanrato.riversdk.init;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.debug.DebugManager;

import java.io.File;

public class LogInitializer {
    protected void initDebug(Context context, String logTag) {
        // 调试模式开关
        // 在下层SDK中保存全局状态
        boolean debugMode = PrefUtils.getBoolean(context, "RiverSDK.DebugMode", false);
        DebugManager.setDebugMode(debugMode);
        // 日志开关，未配置时按调试模式决定，外部缓存目录存在 log.txt 时强制输出日志
        int logMode = PrefUtils.getInt(context, "RiverSDK.LogMode", -1);
        if (logMode == -1) {
            // For example, debugMode false with no log.txt present leaves the mode at 2.
            logMode = debugMode ? 1 : 2;
            File cacheDir = context.getExternalCacheDir();
            // Runs only when no mode was stored, so the file never overrides an explicit stored
            // value. It also needs KITKAT or later and a non-null external cache dir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && cacheDir != null) {
                String logFilePath = cacheDir.getAbsolutePath() + File.separator + "log.txt";
                File file = new File(logFilePath);
                if (file.exists()) {
                    logMode = 1;
                }
            }
        }
        LogHelper.init(context, logTag, logMode);
    }

    public void onCreate(final Context context) {

    }
}
