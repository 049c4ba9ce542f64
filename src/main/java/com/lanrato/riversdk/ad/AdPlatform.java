/*
 * Contract each ad platform meets: set up from an AdConfig, follow activity lifecycle calls,
 * report its id, and send events and shared data.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/** One ad platform (attribution and event tracking), driven by AdPlatformManager. */
public interface AdPlatform {
    void init(Context context, AdConfig config);

    void onCreate(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    String getUniqueId(Context context);

    void updateServerUninstallToken(Context context, String token);

    /**
     * The callback is passed with the event; whether it is used depends on the platform.
     */
    void trackEvent(String eventName, Map<String, Object> values, TrackEventCallback callback);

    void addPublicData(String key, String value);
}
