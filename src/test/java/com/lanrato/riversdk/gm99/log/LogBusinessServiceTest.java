/*
 * Checks two paths that send the SDK log file to the stub server in parts. One is the business
 * service, switched on by a server response carrying an SDK_LOG section; the other is the uploader
 * called directly, where a second upload resumes the first. Each test fills the log through a
 * helper, waits until the stub records a file holding the last line, counts the lines in it and
 * expects the log file deleted.
 */
package com.lanrato.riversdk.gm99.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.chunks.ChunkManager;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.log.LogUploader;
import com.lanrato.riversdk.gm99.init.HostInitTask;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogBusinessServiceTest {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Sets up hosts, chunk manager and logger on each call, then writes lines from through to-1,
     * each padded so the file grows fast. The second test calls it twice and expects all 2000
     * lines in one uploaded file.
     */
    private File log(int from, int to) {
        Context cx = RuntimeEnvironment.getApplication();
        new HostInitTask(cx).execute();
        ChunkManager.init(cx);
        LogHelper.init(cx, "RiverSDK", 1);
        for (int i = from; i < to; i++) {
            LogHelper.i("T", "line " + i + " ..........................................................");
        }
        return LogHelper.getLogFile();
    }

    /** The server's SDK_LOG section makes the service send the whole log, in parts, then clear it. */
    @Test
    public void theLogIsUploadedInPartsWhenTheServerAsks() throws Exception {
        File log = log(0, 2000);
        // Guards the precondition that the file is large, over 131072 bytes, so the upload really
        // is split into several parts.
        assertTrue(log.length() > 2 * 64 * 1024);

        LogBusinessService service = new LogBusinessService();
        // Only a response whose data holds an SDK_LOG object switches the service on.
        assertFalse(service.isActivated(new JSONObject("{result:1,data:{}}")));
        assertTrue(service.isActivated(new JSONObject("{result:1,data:{SDK_LOG:{taskId:'t1'}}}")));

        List<Map<String, String>> files = StubServer.state("logFiles", CopyOnWriteArrayList::new);
        // The stub is stopped only after the whole class, so its shared lists carry over between
        // tests and are cleared first.
        files.clear();
        service.run(RuntimeEnvironment.getApplication(), null, null);
        Await.until(() -> files.stream().anyMatch(f -> f.get("text").contains("T: line 1999 ...")));
        String text = files.stream().filter(f -> f.get("text").contains("T: line 1999 ...")).findFirst().get().get("text");
        assertTrue(text.contains("T: line 0 ..."));
        assertEquals(2000, text.split("T: line ").length - 1); // other threads may log meanwhile
        assertFalse(log.exists());
    }

    /** As the web toolbar's upload: one cut short before its finish goes on without resending full parts. */
    @Test
    public void anUploadCutShortGoesOnWhereItStopped() throws Exception {
        List<String> parts = StubServer.state("logParts", CopyOnWriteArrayList::new);
        List<Map<String, String>> files = StubServer.state("logFiles", CopyOnWriteArrayList::new);
        parts.clear();
        files.clear();
        File log = log(0, 1000);
        // This listener neither cleans up nor finishes the session, so the upload stays open for
        // the next call to resume.
        Listener first = new Listener(false);
        LogUploader.upload(first);
        Await.until(() -> first.finished);
        log(1000, 2000);
        LogUploader.upload(new Listener(true));
        Await.until(() -> files.stream().anyMatch(f -> f.get("text").contains("T: line 1999 ...")));
        Map<String, String> file = files.stream().filter(f -> f.get("text").contains("T: line 1999 ...")).findFirst().get();
        // The part numbers recorded for this upload id, in order: 0 and 1 from the first upload,
        // then 1 again and 2 from the second. Only part 1 is resent; part 0 is not.
        assertEquals("[0, 1, 1, 2]", parts.stream().filter(p -> p.startsWith(file.get("uploadId")))
                .map(p -> p.substring(p.indexOf(' ') + 1)).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(2000, file.get("text").split("T: line ").length - 1);
        assertFalse(log.exists());
    }

    private static class Listener implements ChunkTaskListener {
        final boolean finishSession;
        volatile boolean finished;

        Listener(boolean finishSession) {
            this.finishSession = finishSession;
        }

        public void onReady(ChunkTask task) {
        }

        public void onStart(ChunkTask task) {
        }

        public void onProgress(long completedSize, long totalSize) {
        }

        public void onStop(ChunkTask task) {
        }

        public void onFinished(ChunkTask task) {
            finished = true;
            // Only the last listener closes the upload and cleans up its target, after which the
            // test expects the log file to be gone.
            if (finishSession) {
                LogUploader.cleanUp(task.getTarget());
                task.getSession().finish();
            }
        }

        public void onError(int code, ChunkTask task, Exception e) {
            // Turns any reported upload error into a test failure carrying the error code.
            throw new AssertionError(code + " " + e);
        }
    }
}
