/*
 * Holds a process-wide debug flag that setDebugMode writes and isDebugMode reads. When the flag is
 * on, it shows a debug tip dialog on the given activity after a short delay.
 */
package com.lanrato.riversdk.debug;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.view.DebugTipDialog;

/**
 * Debug 模式管理的类，包括一些开关设置
 */
public class DebugManager {
    /**
     * volatile, so a value set on one thread is seen by readers on other threads.
     */
    private static volatile boolean debugMode = false;

    /***
     * 设置Debug模式状态
     * @param debug true - debug模式
     *              false - 正式环境
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * 当前是否为Debug模式
     * @return true - debug模式
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 显示Debug模式提示，每次显示都会提示
     * 传入的上下文必须是游戏的上下文，不能是application的
     * @param activity 游戏的context
     */
    public static void showDebugTip(final Activity activity) {
        if (debugMode) {
            // The dialog is built only when the runnable runs, 400 ms later, on the activity
            // captured here.
            ThreadUtils.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DebugTipDialog(activity).show();
                }
            }, 400L);
        }
    }
}
