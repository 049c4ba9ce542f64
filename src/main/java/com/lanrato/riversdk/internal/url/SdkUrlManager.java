package com.lanrato.riversdk.internal.url;

import com.lanrato.riversdk.hostdr.HostDRManager;

/** The base URL of the SDK's own site: its brand domain. */
public class SdkUrlManager {
    private static final SdkUrlManager instance = new SdkUrlManager();

    public static SdkUrlManager getInstance() {
        return instance;
    }

    public String getSdkBaseUrl() {
        return "https://" + HostDRManager.getInstance().getBrandHost() + "/";
    }
}
