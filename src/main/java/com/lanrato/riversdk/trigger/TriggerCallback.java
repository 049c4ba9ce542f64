package com.lanrato.riversdk.trigger;

import com.lanrato.riversdk.core.tca.model.Trigger;

/** What became of a tracked event: a trigger ran, was stopped by its interceptor, or none matched. */
public interface TriggerCallback {
    void onExecute(Trigger trigger);

    void onInterrupt(Trigger trigger);

    void onLost(String eventType, String eventName, String eventValue);
}
