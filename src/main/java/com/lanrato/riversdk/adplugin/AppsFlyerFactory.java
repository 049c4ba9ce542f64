/*
 * Sets up AppsFlyer attribution for the ad manager. create builds a config whose conversion
 * listener only logs what it receives. init starts the library with that key and passes its
 * attribution callbacks on to the config's listener. onCreate starts tracking, and the other calls
 * pass through to the library. The application context kept by init is reused by trackEvent, so
 * init must run first.
 */
package com.lanrato.riversdk.adplugin;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.ConversionListener;
import com.lanrato.riversdk.ad.TrackEventCallback;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Collections;
import java.util.Map;

/** AppsFlyer: install attribution (conversion data) and the device's AppsFlyer id. */
public class AppsFlyerFactory implements AdPlatformFactory {
    private static final String TAG = "AppsFlyer";

    @Override
    public AdConfig create(String key, boolean isAutoTrackSession) {
        // These logging callbacks are what AppsFlyerPlatform.init forwards to, unless another
        // listener is set on the config.
        return new AdConfig(key, isAutoTrackSession, new ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogHelper.i(TAG, "conversion data: " + conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.w(TAG, "conversion data failed: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LogHelper.i(TAG, "app open attribution: " + attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.w(TAG, "app open attribution failed: " + errorMessage);
            }
        });
    }

    @Override
    public AdPlatform createPlatform() {
        return new AppsFlyerPlatform();
    }

    static class AppsFlyerPlatform implements AdPlatform {
        /**
         * Set in init; before init runs, trackEvent passes a null context.
         */
        private Context appContext;

        @Override
        public void init(Context context, final AdConfig config) {
            // The application context is kept so no activity outlives its screen through this
            // field.
            appContext = context.getApplicationContext();
            AppsFlyerLib.getInstance().init(config.getKey(), new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Looks up the listener on each callback, so a listener set on the config
                    // after init is still reached; it must not be null by then.
                    config.getConversionListener().onConversionDataSuccess(conversionData);
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    config.getConversionListener().onConversionDataFail(errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    config.getConversionListener().onAppOpenAttribution(attributionData);
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    config.getConversionListener().onAttributionFailure(errorMessage);
                }
            }, appContext);
        }

        @Override
        public void onCreate(Activity activity) {
            // Tracking begins at the first activity's onCreate and not in init.
            AppsFlyerLib.getInstance().start(activity);
        }

        // AppsFlyer follows the activities itself once started.
        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public String getUniqueId(Context context) {
            // The AppsFlyer id is read from the library for the given context.
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }

        @Override
        public void updateServerUninstallToken(Context context, String token) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> values, TrackEventCallback callback) {
            // The values map is passed unchanged, and the callback argument is not used.
            AppsFlyerLib.getInstance().logEvent(appContext, eventName, values);
        }

        @Override
        public void addPublicData(String key, String value) {
            // Each call hands AppsFlyer a one-entry map holding just this key and value.
            AppsFlyerLib.getInstance().setAdditionalData(Collections.<String, Object>singletonMap(key, value));
        }
    }
}
