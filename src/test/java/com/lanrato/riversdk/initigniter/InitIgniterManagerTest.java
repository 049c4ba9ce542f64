/*
 * Checks that InitIgniterManager starts each graph task only after the tasks it depends on. Tasks
 * flagged for UI should run on the main looper and the others on worker threads. A dependency
 * declared by name in one graph (OnCreate on ADPluginInitTask) should hold when the named task
 * only arrives in a later graph. Every task appends its name and thread to one shared list, so the
 * list order is the run order.
 */
package com.lanrato.riversdk.initigniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.task.NamedTask;
import com.lanrato.riversdk.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitIgniterManagerTest {
    /**
     * Synchronized because worker threads and the main thread append to it concurrently.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private Task task(String name, int priority, boolean ui) {
        return new Task(name, priority, ui) {
            @Override
            public void execute() {
                boolean onMain = Looper.myLooper() == Looper.getMainLooper();
                log.add(name + (onMain ? "@main" : "@worker"));
                // "Other" records itself before throwing, and the test still expects all eight
                // entries, so a throwing task must not stall the graph.
                if (name.equals("Other")) {
                    throw new IllegalStateException("a failing task still counts as finished");
                }
            }
        };
    }

    private int at(String entry) {
        // Returns -1 for a missing entry, so the "> 0" and "> adAt" checks below also fail when a
        // task never ran.
        return log.indexOf(entry);
    }

    /** The graph GM99SDKApi.sqSDKInit builds, then onCreate's task tied to it by name. */
    @Test
    public void tasksStartAfterWhatTheyDependOn() throws Exception {
        InitIgniterManager manager = new InitIgniterManager(); // fresh: other tests ran the real init graph
        // Started before any graph holds ADPluginInitTask, so OnCreate can only run once a task of
        // that name arrives and finishes.
        manager.createTaskGraph().addTask(new NamedTask("OnCreate") {
            @Override
            public void execute() {
                log.add("OnCreate");
            }
        }).dependOnTaskName("ADPluginInitTask").start();

        Task params = task("InitSDKParamsTask", 3, true), ad = task("ADPluginInitTask", 2, false);
        manager.createTaskGraph().addTask(params).addTask(ad).dependOn(params)
                .addTask(task("SDKUpdateTask", 2, false)).dependOn(params)
                .addTask(task("Other", 2, false)).dependOn(ad)
                .addTask(task("Facebook", 2, false)).dependOn(params)
                .addTask(task("Callback", 4, true)).dependOn(ad)
                .addTask(task("FirebaseId", 2, false)).dependOn(ad)
                .start();
        // Every task in both graphs depends, directly or through ADPluginInitTask, on the UI root,
        // so nothing can have run yet.
        assertTrue(log.isEmpty()); // the UI task waits for the main looper
        // 8 entries are the seven tasks of the second graph plus OnCreate.
        Await.until(() -> log.size() == 8);

        assertEquals("InitSDKParamsTask@main", log.get(0));
        int adAt = at("ADPluginInitTask@worker");
        // An index above 0 means the task ran after InitSDKParamsTask, the root at index 0.
        assertTrue(adAt > 0 && at("SDKUpdateTask@worker") > 0 && at("Facebook@worker") > 0);
        for (String after : new String[]{"Other@worker", "Callback@main", "FirebaseId@worker", "OnCreate"}) {
            assertTrue(after, at(after) > adAt);
        }
    }
}
