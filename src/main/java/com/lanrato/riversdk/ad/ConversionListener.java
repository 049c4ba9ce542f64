package com.lanrato.riversdk.ad;

import java.util.Map;

/** Install attribution (conversion data) and app-open attribution from an ad platform. */
public interface ConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
