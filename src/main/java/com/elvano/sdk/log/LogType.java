package com.elvano.sdk.log;

/**
 * Kinds of log event: the name sent as event_type and a bit matched against the upload level.
 */
public enum LogType {
    INTERNAL_NORMAL("internal_normal", 1),
    EXTERNAL_NORMAL("external_normal", 2),
    CRASH("crash", 4),
    CMD("cmd", 8),
    EXTERNAL_BA_DXECOS("external_ba_dxecos", 16),
    EXTERNAL_BA_WEB("external_ba_web", 32);

    private final String name;
    private final int value;

    LogType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
