package com.lanrato.riversdk.core.net.chunks;

/** How a chunked upload goes; called on the main thread. */
public interface ChunkTaskListener {
    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onProgress(long completedSize, long totalSize);

    void onStop(ChunkTask task);

    void onFinished(ChunkTask task);

    void onError(int code, ChunkTask task, Exception e);
}
