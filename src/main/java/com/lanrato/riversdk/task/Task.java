package com.lanrato.riversdk.task;

import android.os.Process;

/**
 * A unit of start-up work for InitIgniterManager. Among tasks ready at the same time the higher
 * priority starts first; UI-thread tasks run on the main looper, the others on a worker thread with
 * threadPriority.
 */
public abstract class Task {
    private final String name;
    private final int priority;
    private final boolean runOnUiThread;
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    public Task(String name) {
        this(name, 0, false);
    }

    public Task(String name, int priority, boolean runOnUiThread) {
        this.name = name;
        this.priority = priority;
        this.runOnUiThread = runOnUiThread;
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunOnUiThread() {
        return runOnUiThread;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
