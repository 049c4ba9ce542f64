package com.lanrato.riversdk.core.model;

/** The DataMap SdkConfigLoader fills from core.config.SDKConfig. */
public class SDKConfigDataMap extends DataMap {

    public SDKConfigDataMap(int capacity) {
        super(capacity);
    }
}
