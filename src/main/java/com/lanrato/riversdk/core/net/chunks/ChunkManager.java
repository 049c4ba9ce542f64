package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ThreadUtils;

import java.io.File;
import java.util.Map;

/**
 * Uploads files in parts. The upload session and the parts already sent are kept in preferences,
 * so an upload cut short goes on from where it stopped the next time the file is sent.
 */
public class ChunkManager {
    static final int CHUNK_SIZE = 64 * 1024;
    static final String FILE = "RIVERSDK_UPLOAD_SP_STORAGE";
    static Context context;

    public static void init(Context cx) {
        context = cx.getApplicationContext();
    }

    public static ChunkTask upload(File target, String url, Map<String, String> params, ChunkTaskListener listener) {
        ChunkTask task = new ChunkTask(target, url, params, listener);
        ThreadUtils.getInstance().execute(task);
        return task;
    }
}
