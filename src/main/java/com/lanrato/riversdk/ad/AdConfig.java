package com.lanrato.riversdk.ad;

import android.text.TextUtils;

/** An ad platform's key, whether it tracks, and who hears its attribution. Enabled when it has a key and tracks. */
public class AdConfig {
    private final String key;
    private final boolean tracking;
    private ConversionListener conversionListener;

    public AdConfig(String key, boolean tracking, ConversionListener conversionListener) {
        this.key = key;
        this.tracking = tracking;
        this.conversionListener = conversionListener;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return tracking && !TextUtils.isEmpty(key);
    }

    public ConversionListener getConversionListener() {
        return conversionListener;
    }

    public void setConversionListener(ConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }
}
