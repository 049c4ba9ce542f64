/*
 * Holds one stored event waiting for upload, together with the device values sent with it and how
 * many times it has been tried. create fills only the four event fields from a LogInfo. The
 * version, package, device, network, OS, time, channel, language, phone and config fields are
 * filled afterwards through their setters. The osType field is fixed to "android". The server,
 * account, role and extras fields have only getters here, so they stay null after create.
 */
package com.elvano.sdk.log;

/**
 * A stored event waiting for upload (a DbUtils row): the event's fields, the device's and the tries.
 */
public class UploadInfo {

    /**
     * Row id; there is no setter for it in this class.
     */
    private int id;
    private String event;
    private String eventType;
    private String description;
    private String detail;
    private String server;
    private String account;
    private String roleName;
    private String roleId;
    private String version;
    private String extras;
    private String packageName;
    private String deviceId;
    private String deviceCookie;
    private String networkType;
    private String phoneModel;
    private String os;
    /**
     * Fixed for every row and has no setter.
     */
    private String osType = "android";
    /**
     * Event time, set through setTs.
     */
    private long ts;
    private String deviceName;
    private String channelId;
    private String netOperator;
    private String language;
    private String phoneNumber;
    private String configId;
    /**
     * Count of upload attempts for this row, read and written through its getter and setter.
     */
    private int uploadTimes;

    public static UploadInfo create(LogInfo info) {
        UploadInfo ui = new UploadInfo();
        ui.event = info.event;
        // Stores the type's name, not the type itself, so info.type must be non-null or create
        // throws.
        ui.eventType = info.type.getName();
        ui.description = info.description;
        ui.detail = info.detail;
        return ui;
    }

    public String getEvent() { return event; }
    public String getEventType() { return eventType; }
    public String getDescription() { return description; }
    public String getDetail() { return detail; }
    public String getServer() { return server; }
    public String getAccount() { return account; }
    public String getRoleName() { return roleName; }
    public String getRoleId() { return roleId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getExtras() { return extras; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceCookie() { return deviceCookie; }
    public void setDeviceCookie(String deviceCookie) { this.deviceCookie = deviceCookie; }
    public String getNetworkType() { return networkType; }
    public void setNetworkType(String networkType) { this.networkType = networkType; }
    public String getPhoneModel() { return phoneModel; }
    public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getOsType() { return osType; }
    public long getTs() { return ts; }
    public void setTs(long ts) { this.ts = ts; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getNetOperator() { return netOperator; }
    public void setNetOperator(String netOperator) { this.netOperator = netOperator; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getConfigId() { return configId; }
    public void setConfigId(String configId) { this.configId = configId; }
    public int getUploadTimes() { return uploadTimes; }
    public void setUploadTimes(int uploadTimes) { this.uploadTimes = uploadTimes; }
}
