package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/** The game's callbacks, one slot a type, until the result is delivered. */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        INIT, LOGIN, PURCHASE, WEBVIEW
    }

    private static final SDKCallbackInstance instance = new SDKCallbackInstance();
    private final Map<SDKCallbackType, BaseCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    public synchronized void registerCallback(SDKCallbackType type, BaseCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized BaseCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }

    /** Empties the slot; returns its SDKCallback, or null if it held none. */
    public synchronized SDKCallback unregisterCallback(SDKCallbackType type) {
        BaseCallback callback = callbacks.remove(type);
        return callback instanceof SDKCallback ? (SDKCallback) callback : null;
    }
}
