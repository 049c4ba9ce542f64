/*
 * Provides one shared entry point that hands runnables to ThreadUtils' cached background pool,
 * with no ordering between tasks.
 */
package com.lanrato.riversdk.common.utils;

/** Background execution on ThreadUtils' pool. */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        ThreadUtils.getInstance().execute(runnable);
    }
}
