// Stand-in for Bugly's GameAgent (a crash-report service): there is no report service here, so the
// log switch has nothing to act on.
package com.tencent.bugly.agent;

public class GameAgent {
    public static void setLogEnable(boolean enable) {
    }
}
