/*
 * Runs on a worker thread started by ChunkManager.upload and makes every server call synchronously
 * through HttpRequestManager.execute. run either reuses the uploadId, token and finished part
 * indexes stored in ChunkManager's preferences file, or opens a new session with "init". It then
 * sends each part not yet recorded and saves the index after every full part. Listener events are
 * posted to the main thread in the order onReady, onStart, one onProgress per part and onFinished,
 * or cut short by a single onError. The caller sends "finish" afterwards through
 * getSession().finish(), which also wipes the stored state.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One file sent to url in parts of ChunkManager.CHUNK_SIZE: action "init" opens a session (uploadId,
 * token), each "part" carries its index and Base64 bytes, and Session.finish() sends "finish".
 * Error codes: 1 no file, 2 not sent, 3 refused by the server.
 */
public class ChunkTask implements Runnable {
    private final File target;
    private final String url;
    private final Map<String, String> params;
    private final ChunkTaskListener listener;
    /**
     * Filled by run before any part is sent and read by call on every request after init.
     */
    private final Session session = new Session();

    ChunkTask(File target, String url, Map<String, String> params, ChunkTaskListener listener) {
        this.target = target;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public File getTarget() {
        return target;
    }

    public Session getSession() {
        return session;
    }

    public String getTaskInfo() {
        // uploadId reads null until run has loaded or opened a session.
        return "file=" + target + " uploadId=" + session.uploadId + " url=" + url;
    }

    /** The server's upload session. */
    public class Session {
        String uploadId;
        String token;

        /** Tells the server that all parts are sent, then forgets the session. */
        public void finish() {
            ThreadUtils.getInstance().execute(() -> {
                try {
                    call("finish", -1, null);
                    // Clears the whole upload preferences file, so the next run starts with a
                    // fresh init.
                    PrefUtils.clear(ChunkManager.context, ChunkManager.FILE);
                } catch (Exception e) {
                    // kept: the next upload of the file finishes it
                }
            });
        }
    }

    /**
     * Builds the request from the caller's params plus the action's fields: a part carries part
     * and data, init carries fileName and size, and finish carries only the session. uploadId and
     * token go on every call once they are known.
     */
    private JSONObject call(String action, int part, String data) throws Exception {
        RequestEntity entity = RequestEntity.obtain(params);
        entity.put("action", action);
        if (session.uploadId != null) {
            entity.put("uploadId", session.uploadId);
            entity.put("token", session.token);
        }
        if (part >= 0) {
            entity.put("part", String.valueOf(part));
            entity.put("data", data);
        } else if (action.equals("init")) {
            entity.put("fileName", target.getName());
            entity.put("size", String.valueOf(target.length()));
        }
        JSONObject reply = HttpRequestManager.getInstance().execute(url, entity, true);
        // A reply that parses but has a result other than 1 becomes RefusedException with the
        // server's msg, which run reports as code 3; network and parse failures pass through as
        // other exceptions and give code 2.
        if (reply.optInt("result") != 1) {
            throw new RefusedException(reply.optString("msg"));
        }
        return reply;
    }

    private static class RefusedException extends Exception {
        RefusedException(String msg) {
            super(msg);
        }
    }

    private void post(Runnable event) {
        // Posts nothing without a listener, which is why the lambdas can call listener without a
        // null check.
        if (listener != null) {
            ThreadUtils.getInstance().post(event);
        }
    }

    @Override
    public void run() {
        if (target == null || !target.isFile()) {
            post(() -> listener.onError(1, this, new FileNotFoundException(String.valueOf(target))));
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(target, "r")) {
            long total = file.length();
            // Ceiling division: a 150000-byte file in 65536-byte parts gives 3 parts, the last of
            // 18928 bytes. An empty file gives 0 parts and goes straight to onFinished after init.
            int parts = (int) ((total + ChunkManager.CHUNK_SIZE - 1) / ChunkManager.CHUNK_SIZE);
            session.uploadId = PrefUtils.getString(ChunkManager.context, ChunkManager.FILE, "PREF_UPLOAD_ID", null);
            session.token = PrefUtils.getString(ChunkManager.context, ChunkManager.FILE, "PREF_UPLOAD_TOKEN", null);
            Set<String> done = new LinkedHashSet<>();
            if (session.uploadId == null) {
                JSONObject data = call("init", -1, null).getJSONObject("data");
                session.uploadId = data.getString("uploadId");
                session.token = data.getString("token");
                PrefUtils.putString(ChunkManager.context, ChunkManager.FILE, "PREF_UPLOAD_ID", session.uploadId);
                PrefUtils.putString(ChunkManager.context, ChunkManager.FILE, "PREF_UPLOAD_TOKEN", session.token);
            } else {
                // With no saved list, the split yields a single empty string, which matches no
                // index.
                done.addAll(Arrays.asList(PrefUtils.getString(ChunkManager.context, ChunkManager.FILE,
                        "PREF_UPLOAD_FINISHED_PARTS", "").split(",")));
            }
            post(() -> listener.onReady(this));
            post(() -> listener.onStart(this));
            byte[] buf = new byte[ChunkManager.CHUNK_SIZE];
            for (int i = 0; i < parts; i++) {
                // Bytes up to the end of this part, used for both the read length and the
                // progress. For part 2 of the 150000-byte file it is 150000, so 18928 bytes are
                // read.
                final long completed = Math.min(total, (long) (i + 1) * ChunkManager.CHUNK_SIZE);
                if (!done.contains(String.valueOf(i))) {
                    file.seek((long) i * ChunkManager.CHUNK_SIZE);
                    int n = file.read(buf, 0, (int) (completed - (long) i * ChunkManager.CHUNK_SIZE));
                    call("part", i, Base64.encodeToString(buf, 0, n, Base64.NO_WRAP));
                    if (n == ChunkManager.CHUNK_SIZE) { // a short last part is sent again: the file may grow
                        done.add(String.valueOf(i));
                        PrefUtils.putString(ChunkManager.context, ChunkManager.FILE, "PREF_UPLOAD_FINISHED_PARTS",
                                TextUtils.join(",", done));
                    }
                }
                // Progress is posted for skipped parts too, so a resumed upload still counts up
                // from the start to total.
                post(() -> listener.onProgress(completed, total));
            }
            post(() -> listener.onFinished(this));
        } catch (final RefusedException e) {
            post(() -> listener.onError(3, this, e));
        } catch (final Exception e) {
            post(() -> listener.onError(2, this, e));
        }
    }
}
