/*
 * Uploads the SDK log file in chunks to the collect-data host's log/upload path, adding game code,
 * product id and Android ID to whatever parameters came in. The public overloads differ only in
 * who listens: the caller's listener, or a built-in one that deletes the file and finishes the
 * chunk session once the upload completes.
 */
package com.lanrato.riversdk.log;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.chunks.ChunkManager;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.hostdr.HostDRManager;

import java.io.File;

/** Sends the SDK's log file to the log-upload endpoint of the collect-data host. */
public class LogUploader {
    private static final String TAG = "LogUploader";

    public static void upload(ChunkTaskListener listener) {
        upload(null, listener);
    }

    /** At the server's request: the log is finished and cleared once all of it arrived. */
    public static void upload(Context context, Bundle params) {
        upload(params, new ChunkTaskListener() {
            public void onReady(ChunkTask task) {
            }

            public void onStart(ChunkTask task) {
            }

            public void onProgress(long completedSize, long totalSize) {
            }

            public void onStop(ChunkTask task) {
            }

            public void onFinished(ChunkTask task) {
                // The file is deleted before the session is finished; an error leaves the file in
                // place.
                cleanUp(task.getTarget());
                task.getSession().finish();
            }

            public void onError(int code, ChunkTask task, Exception e) {
                LogHelper.w(TAG, "log upload failed: " + code + " " + e);
            }
        });
    }

    private static void upload(Bundle params, ChunkTaskListener listener) {
        // params is null when this is reached through upload(listener).
        RequestEntity entity = RequestEntity.obtain(params);
        SdkInformation info = SdkInformation.getInstance();
        entity.put("gameCode", info.getDataMap().getStringData("GAMECODE"));
        entity.put("gid", info.getDataMap().getStringData("PRODUCTID"));
        entity.put("device", info.getAndroidId());
        ChunkManager.upload(LogHelper.getLogFile(), HostDRManager.getInstance().resolveUrl("collectdata", "log/upload"),
                entity, listener);
    }

    /** Empties the uploaded log. */
    public static void cleanUp(File target) {
        if (target != null) {
            // Deletes the whole file; a null target is ignored.
            target.delete();
        }
    }
}
