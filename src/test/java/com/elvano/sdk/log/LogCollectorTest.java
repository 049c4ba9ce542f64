/*
 * Tests LogCollector end to end. Saved events become UploadInfo rows in a local database, and a
 * background handler thread uploads them to StubServer's "logs" state and deletes the rows once
 * they are accepted. newProcess clears the static handler after stopping its thread, so each test
 * begins with no collector. The default uncaught-exception handler is saved and restored around
 * each test because init installs its own. Helpers open the same database directly to count rows
 * or plant leftovers.
 */
package com.elvano.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elvano.android.framework.DbUtils;
import com.lanrato.riversdk.Await;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {
    Context ctx;
    Thread.UncaughtExceptionHandler before;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        before = Thread.getDefaultUncaughtExceptionHandler();
        newProcess();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** As after a restart: no collector, and the old one's upload thread ended. */
    static void newProcess() throws Exception {
        Field f = LogCollector.class.getDeclaredField("mLogHandler"), h = LogHandler.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        h.setAccessible(true);
        if (f.get(null) != null) {
            // The looper is quit and its thread interrupted and joined, so no upload from the
            // previous test can still be running.
            Looper looper = ((Handler) h.get(f.get(null))).getLooper();
            looper.quit();
            looper.getThread().interrupt();
            looper.getThread().join();
        }
        f.set(null, null);
    }

    static List<Map<String, String>> logs(String event) {
        // Matching entries are copied out, so callers get a list that later uploads cannot change.
        List<Map<String, String>> all = StubServer.state("logs", CopyOnWriteArrayList::new), out = new ArrayList<>();
        synchronized (all) {
            for (Map<String, String> m : all) if (event.equals(m.get("event_id"))) out.add(m);
        }
        return out;
    }

    DbUtils db;

    DbUtils db() {
        // The database is opened lazily by name and version 2; the row counts and planted rows
        // depend on this being the database the collector writes.
        return db != null ? db : (db = DbUtils.create(ctx, "LogCollector", 2, null));
    }

    long stored() {
        try {
            return db().count(UploadInfo.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    UploadInfo row(String event) {
        // The row carries no device id unless the caller sets one.
        UploadInfo ui = UploadInfo.create(LogInfo.externalNormal(event));
        ui.setTs(System.currentTimeMillis());
        return ui;
    }

    @Test
    public void savedEventIsStoredThenUploadedWithTheDeviceFields() throws Exception {
        LogCollector.init(ctx);
        LogCollector.save(LogInfo.externalNormal("login"));
        Await.until(() -> logs("login").size() == 1);
        Map<String, String> m = logs("login").get(0);
        assertEquals("sdkstat.gamevendor.example/report", m.get("_url"));
        assertEquals("external_normal", m.get("event_type"));
        assertEquals(ctx.getPackageName(), m.get("package_name"));
        assertEquals(Tools.getDeviceId(ctx), m.get("device_id"));
        assertEquals("-1", m.get("os_config_id"));
        // Once the server has accepted the event, its stored row is deleted.
        Await.until(() -> stored() == 0);
    }

    @Test
    public void uncaughtExceptionIsRecordedHandedOnAndUploadedAtTheNextFlush() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        LogCollector.init(ctx);
        RuntimeException boom = new RuntimeException("boom");
        // Calling the default handler directly plays the part of a crash. The handler set before
        // init must still receive the same exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(List.of(boom), handed);
        // The crash is only stored at first; the flush is what uploads it.
        LogCollector.flush();
        Await.until(() -> logs("crash").size() == 1);
        assertEquals("crash", logs("crash").get(0).get("event_type"));
        assertTrue(logs("crash").get(0).get("stack").contains("boom"));
    }

    @Test
    public void installIsRecordedOnceAndLaterReceiptsFlushWhatWasLeft() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        // Without any init call, the install-referrer broadcast alone uploads an install event and
        // marks the app as installed.
        new InstallReceiver().onReceive(ctx, referrer);
        Await.until(() -> logs("install").size() == 1);
        assertTrue(Tools.isInstalled(ctx));
        newProcess();
        UploadInfo left = row("left");
        left.setDeviceId("d1");
        db().saveOrUpdate(left);
        // After the restart, a second referrer uploads the planted leftover row but no second
        // install event.
        new InstallReceiver().onReceive(ctx, referrer);
        Await.until(() -> logs("left").size() == 1);
        Await.until(() -> stored() == 0);
        assertEquals(1, logs("install").size());
    }

    @Test
    public void theDailyCountOfOtherEventsStartsAgainTheNextDay() throws Exception {
        LogCollector.init(ctx);
        LogInfo crash = LogInfo.crash();
        crash.setEvent("first");
        LogCollector.save(crash);
        Await.until(() -> logs("first").size() == 1);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // send_date was written during the first send, so it lies within the last hour.
        long day = sp.getLong("send_date", 0);
        assertTrue(System.currentTimeMillis() - day < 60 * 60 * 1000);
        // a day later, with that day's 1000 sends used up
        sp.edit().putInt("max_send_count", 1000).putLong("send_date", day - 24 * 60 * 60 * 1000).commit();
        LogInfo next = LogInfo.crash();
        next.setEvent("next");
        // If the count had not been reset for the new day, this event would never reach the server
        // and the wait would time out.
        LogCollector.save(next);
        Await.until(() -> logs("next").size() == 1);
    }

    @Test
    public void aRefusedUploadStaysStoredWithItsTriesCounted() throws Exception {
        // The row is planted before init with no device id. The server refuses it, so the row
        // stays stored while its upload count rises.
        db().saveOrUpdate(row("no-device"));
        LogCollector.init(ctx);
        Await.until(() -> {
            try {
                UploadInfo ui = db().findFirst(UploadInfo.class);
                return ui != null && ui.getUploadTimes() >= 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, logs("no-device").size());
    }
}
