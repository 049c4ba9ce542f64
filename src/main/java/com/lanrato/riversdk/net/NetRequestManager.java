/*
 * Gates network work on start(). Host setup is forwarded to HostDRManager, and runnables queued
 * before start() are handed to ThreadUtils in arrival order once it runs.
 */
package com.lanrato.riversdk.net;

import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.host.HostManager;
import com.lanrato.riversdk.hostdr.HostDRManager;

import java.util.ArrayList;
import java.util.List;

/** Installs the hosts; requests added before start() wait for it, later ones run at once. */
public class NetRequestManager {
    private static final NetRequestManager instance = new NetRequestManager();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean started;

    public static NetRequestManager getInstance() {
        return instance;
    }

    public void setHostManager(HostManager hostManager, String sld, String tld) {
        HostDRManager.getInstance().setHostManager(hostManager, sld, tld);
    }

    /**
     * Shares the monitor with start(), so a request arriving during start() either lands in
     * pending before the flush or executes directly, and none is lost.
     */
    public synchronized void addRequest(Runnable request) {
        if (started) {
            ThreadUtils.getInstance().execute(request);
        } else {
            pending.add(request);
        }
    }

    public synchronized void start() {
        // Never reset; a later start() flushes an empty list.
        started = true;
        for (Runnable request : pending) {
            ThreadUtils.getInstance().execute(request);
        }
        pending.clear();
    }
}
