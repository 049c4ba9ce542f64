package com.lanrato.riversdk.event;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/** SDK events by number (e.g. 9901 logout), sent on to the event tracking. */
public class EventManager {
    private static final EventManager instance = new EventManager();

    public static EventManager getInstance() {
        return instance;
    }

    public void postEvent(int eventType, Map<String, String> data) {
        RiverDataMonitor.getInstance().trackEvent(String.valueOf(eventType), "sdk_event", data);
    }
}
