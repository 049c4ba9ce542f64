// Stand-in for Bugly's GameAgent (a crash-report service): keeps the log switch.
package com.tencent.bugly.agent;

public class GameAgent {
    public static boolean logEnable;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
