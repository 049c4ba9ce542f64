/*
 * Builds Adjust's config and platform object for the ad manager. init starts Adjust in production
 * mode with the config's key. Lifecycle calls go through onPause and onResume, and events carry
 * their values as callback parameters.
 */
package com.lanrato.riversdk.adplugin;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.TrackEventCallback;

import java.util.Map;

/** Adjust: sessions and the events of event_types.json (AdjustEventManager). */
public class AdjustFactory implements AdPlatformFactory {

    @Override
    public AdConfig create(String key, boolean isAutoTrackSession) {
        // The session-tracking flag becomes the config's tracking flag; no conversion listener is
        // attached.
        return new AdConfig(key, isAutoTrackSession, null);
    }

    @Override
    public AdPlatform createPlatform() {
        return new AdjustPlatform();
    }

    static class AdjustPlatform implements AdPlatform {

        @Override
        public void init(Context context, AdConfig config) {
            // The environment is always production, and the application context is used so the
            // activity is not held.
            Adjust.onCreate(new AdjustConfig(context.getApplicationContext(), config.getKey(), AdjustConfig.ENVIRONMENT_PRODUCTION));
        }

        /**
         * Left empty, because Adjust sessions are driven here only by onPause and onResume.
         */
        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onResume(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public String getUniqueId(Context context) {
            return Adjust.getAdid();
        }

        @Override
        public void updateServerUninstallToken(Context context, String token) {
            Adjust.setPushToken(token, context);
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> values, TrackEventCallback callback) {
            // The callback argument is not used by this platform.
            AdjustEvent event = new AdjustEvent(eventName);
            if (values != null) {
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    // Every value becomes text: 9.99 is sent as "9.99" and a null value as "null".
                    event.addCallbackParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            Adjust.trackEvent(event);
        }

        @Override
        public void addPublicData(String key, String value) {
            // Adds a session-level callback parameter, which Adjust sends with its session and
            // event requests.
            Adjust.addSessionCallbackParameter(key, value);
        }
    }
}
