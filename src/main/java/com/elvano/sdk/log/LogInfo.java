/*
 * Describes one event with a type fixed at creation and text fields filled later through the
 * setters. The factories pick the type, and the package-private fields let other classes in this
 * package read the values directly.
 */
package com.elvano.sdk.log;

/**
 * One event to log, as the caller describes it; UploadInfo adds the device's fields.
 */
public class LogInfo {

    /**
     * Package-private so classes in com.elvano.sdk.log can read these fields without getters.
     */
    LogType type;
    String event;
    String description;
    String detail;
    /**
     * Has a getter but no setter here, so it stays null unless code in this package sets it.
     */
    String configId;

    /**
     * Private so that every instance is made through a factory that fixes its type.
     */
    private LogInfo(LogType type) {
        this.type = type;
    }

    /**
     * An EXTERNAL_NORMAL event with its event name already set.
     */
    public static LogInfo externalNormal(String event) {
        LogInfo info = new LogInfo(LogType.EXTERNAL_NORMAL);
        info.event = event;
        return info;
    }

    /**
     * A CRASH event with every text field null until the setters fill them.
     */
    public static LogInfo crash() {
        return new LogInfo(LogType.CRASH);
    }

    public LogType getType() {
        return type;
    }

    public String getConfigId() {
        return configId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
