package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The main looper for UI work, one shared pool for background work. */
public class ThreadUtils {
    private static final ThreadUtils instance = new ThreadUtils();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public static ThreadUtils getInstance() {
        return instance;
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }
}
