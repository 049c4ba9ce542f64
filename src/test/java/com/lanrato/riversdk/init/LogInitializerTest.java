/*
 * Checks under Robolectric when LogInitializer.initDebug lets debug lines print. Printing is
 * expected to be off by default, on when a boolean debug preference is set or a log.txt file
 * exists in the external cache, and off when a saved log mode says so even with that preference
 * set. Each case uses its own tag, so ShadowLog entries from other tests never count.
 */
package com.lanrato.riversdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.debug.DebugManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogInitializerTest {
    private final Context cx = RuntimeEnvironment.getApplication();

    /** Whether, after initDebug, a debug line is printed. */
    private boolean prints(String tag) {
        // Logs under tag "T" but counts lines under the tag given to initDebug, so the test
        // expects initDebug's tag to be the one that reaches the log.
        new LogInitializer().initDebug(cx, tag);
        LogHelper.d("T", "hello");
        return !ShadowLog.getLogsForTag(tag).isEmpty();
    }

    private void pref(String key, boolean debug) {
        // Writes into the file named "<package>_preferences" with mode 0 (private); commit is
        // synchronous, so the value is stored before initDebug reads it.
        cx.getSharedPreferences(cx.getPackageName() + "_preferences", 0).edit().putBoolean(key, debug).commit();
    }

    @Test
    public void releaseBuildIsSilent() {
        assertEquals(false, prints("t1"));
    }

    @Test
    public void debugModeTurnsLogsOn() {
        pref("RiverSDK.DebugMode", true);
        assertTrue(prints("t2"));
        assertTrue(DebugManager.isDebugMode());
    }

    @Test
    public void logFileInExternalCacheTurnsLogsOn() throws Exception {
        assertTrue(new File(cx.getExternalCacheDir(), "log.txt").createNewFile());
        assertTrue(prints("t3"));
    }

    @Test
    public void savedLogModeWinsOverDebugMode() {
        pref("RiverSDK.DebugMode", true);
        // Log mode 2 is expected to silence printing even though the debug preference is true.
        LogHelper.saveLogMode(cx, 2);
        assertEquals(false, prints("t4"));
        // Switching the stored mode to 1 and calling resumePrint should let the next line through:
        // exactly one line under t4, the "again" line, because "hello" was silenced.
        PrefUtils.putInt(cx, "RiverSDK.LogMode", 1);
        LogHelper.resumePrint(cx);
        LogHelper.d("T", "again");
        assertEquals(1, ShadowLog.getLogsForTag("t4").size());
    }
}
