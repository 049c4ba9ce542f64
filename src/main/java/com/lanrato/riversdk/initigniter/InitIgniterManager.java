/*
 * Keeps one process-wide queue of task nodes, where each node is a task plus the tasks and task
 * names it waits for. A TaskGraph collects nodes, and its start() moves them into the shared
 * waiting list. schedule() then takes every node whose dependencies have all finished and
 * dispatches it to the main thread or a cached pool. When a task ends it records itself by object
 * and by name and calls schedule() again, so each finished task releases the next wave. The shared
 * sets and list are guarded by the manager's monitor.
 */
package com.lanrato.riversdk.initigniter;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs start-up tasks in dependency order: a task starts once every task it depends on (given
 * itself, or by name from any graph) has finished. A task that throws counts as finished.
 */
public class InitIgniterManager {
    private static final String TAG = "InitIgniterManager";
    private static final InitIgniterManager instance = new InitIgniterManager();

    /**
     * Tasks are matched by their equals and hashCode; finishedNames lets a node wait on a task it
     * holds no reference to.
     */
    private final Set<Task> finished = new HashSet<>();
    private final Set<String> finishedNames = new HashSet<>();
    /**
     * Holds nodes from every started graph; a node whose dependency never finishes stays here.
     */
    private final List<Node> waiting = new ArrayList<>();
    /** Own threads: the thread priority a task sets stays with them. */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static InitIgniterManager getInstance() {
        return instance;
    }

    public TaskGraph createTaskGraph() {
        return new TaskGraph();
    }

    /** Built by chaining: addTask(t) then dependOn(..) calls that apply to t. */
    public class TaskGraph {
        private final List<Node> nodes = new ArrayList<>();

        public TaskGraph addTask(Task task) {
            nodes.add(new Node(task));
            return this;
        }

        public TaskGraph dependOn(Task task) {
            // Applies to the node added last; calling it before any addTask throws
            // IndexOutOfBoundsException.
            nodes.get(nodes.size() - 1).tasks.add(task);
            return this;
        }

        public TaskGraph dependOnTaskName(String name) {
            // Same precondition as dependOn: an addTask must come first.
            nodes.get(nodes.size() - 1).names.add(name);
            return this;
        }

        public void start() {
            synchronized (InitIgniterManager.this) {
                // The graph's nodes are not cleared, so a second start() queues them again.
                waiting.addAll(nodes);
            }
            schedule();
        }
    }

    private static class Node {
        final Task task;
        final List<Task> tasks = new ArrayList<>();
        final List<String> names = new ArrayList<>();

        Node(Task task) {
            this.task = task;
        }
    }

    private void schedule() {
        List<Node> ready = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Node> it = waiting.iterator(); it.hasNext(); ) {
                Node node = it.next();
                // A node with empty dependency lists passes at once. Removing it while the lock is
                // held keeps two concurrent schedule() calls from both running it.
                if (finished.containsAll(node.tasks) && finishedNames.containsAll(node.names)) {
                    ready.add(node);
                    it.remove();
                }
            }
        }
        // Higher priority is dispatched first. For example, priorities 5 and 1 compare as 1 - 5 =
        // -4, which puts 5 ahead; this orders dispatch only, not completion.
        Collections.sort(ready, (a, b) -> b.task.getPriority() - a.task.getPriority());
        for (Node node : ready) {
            run(node.task);
        }
    }

    private void run(final Task task) {
        Runnable runnable = () -> {
            try {
                if (!task.isRunOnUiThread()) {
                    // Only pool threads take the task's priority; the main thread's priority is
                    // left alone.
                    Process.setThreadPriority(task.getThreadPriority());
                }
                task.execute();
            } catch (Throwable e) {
                LogHelper.e(TAG, "task " + task.getName() + " failed: " + e);
            }
            synchronized (InitIgniterManager.this) {
                finished.add(task);
                finishedNames.add(task.getName());
            }
            // Runs on the finishing task's own thread, outside the lock.
            schedule();
        };
        if (task.isRunOnUiThread()) {
            mainHandler.post(runnable);
        } else {
            executor.execute(runnable);
        }
    }
}
