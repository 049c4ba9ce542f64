/*
 * Holds the app id and key in one shared instance that is created when the class loads. Setters
 * fill the values, and checkConfig reports whether both are usable before a request is made.
 */
package com.elvano.gserver;

import android.text.TextUtils;

/**
 * The app id and key given to GServerSDK.init, read by every request.
 */
public class GSConfig {

    /**
     * Eagerly created, so every getInstance call returns this same object.
     */
    private static final GSConfig instance = new GSConfig();

    private String appId;
    private String appKey;

    public static GSConfig getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * True only when both values are non-null and non-empty.
     */
    public boolean checkConfig() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }
}
