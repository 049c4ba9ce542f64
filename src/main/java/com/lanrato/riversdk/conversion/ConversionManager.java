package com.lanrato.riversdk.conversion;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/** Hands an ad platform's conversion data (install attribution) on to the SDK's event tracking. */
public class ConversionManager {
    private static final ConversionManager instance = new ConversionManager();

    public static ConversionManager getInstance() {
        return instance;
    }

    public void track(Context context, Map<String, String> conversionData) {
        RiverDataMonitor.getInstance().trackEvent("sdk_ad", "conversion_data", conversionData);
    }
}
