/*
 * Keeps every ad platform registered through a factory, keyed by the factory's class, alongside
 * the AdConfig that factory built. register must run first: it sets the active platform whose id
 * getUniqueId returns, and it unlocks registerOptional. init, the lifecycle forwards,
 * updateUninstallToken and trackEvent act only on platforms whose config exists and is enabled.
 * Conversion results reach the SDK through a wrapper listener installed by register, which passes
 * them on to the conversion and attribution callbacks set on this manager.
 */
package com.lanrato.riversdk.adplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.ConversionListener;
import com.lanrato.riversdk.ad.TrackEventCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

public class AdPlatformManager {
    public static final String TAG = "ADPlatformManager";
    /**
     * sdk默认使用的第一Ad平台
     */
    private AdPlatform activePlatform;
    /**
     * 支持的的Ad平台
     */
    private Map<Class<? extends AdPlatformFactory>,AdPlatform> platforms = new HashMap<Class<? extends AdPlatformFactory>,AdPlatform>();

    /**
     * Uses the same keys as platforms, and a platform is used only when the config at its key
     * exists and is enabled. Registering the same factory class twice replaces both entries.
     */
    private Map<Class<? extends AdPlatformFactory>,AdConfig> configs = new HashMap<Class<? extends AdPlatformFactory>,AdConfig>();

    private Context appContext;
    /**
     * Only register sets this; registerOptional does nothing until it is true.
     */
    private boolean initialized;

    /**
     * The wrapper listener reads this field when conversion data arrives, not when it is attached,
     * so a callback set after register still receives results.
     */
    private RequestCallback<Map<String,String>> conversionCallback;

    private RequestCallback<Map<String,String>> attributionCallback;

    private AdPlatformManager(){

    }


    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class once, on the first getInstance call, so every
         * caller gets this same instance.
         */
        private final static AdPlatformManager INSTANCE = new AdPlatformManager();
    }

    /**
     * 广告平台管理实例获取
     * @return
     */
    public static final AdPlatformManager getInstance() {
        return AdPlatformManager.SingletonHolder.INSTANCE;
    }

    /**
     * 初始化广告平台数据
     * @param context 上下文
     */
    public void init(Context context) {
        LogHelper.d(TAG, "initADSDK context=" + context);
        // Stored before the loop because addAppsData calls getUniqueId, which reads appContext;
        // the platforms themselves receive the context passed in.
        appContext = context.getApplicationContext();

        for (Class<? extends AdPlatformFactory> name : platforms.keySet()) {
            AdConfig adConfig = configs.get(name);
            AdPlatform platform = platforms.get(name);
            if (adConfig == null || !adConfig.isEnabled()) {
                continue;
            }

            // Runs before platform.init, so the AdjustFactory platform has the apps value added
            // before its own init call.
            addAppsData(name, adConfig, platform);
            platform.init(context, adConfig);
        }

    }

    public void setConversionCallback(RequestCallback<Map<String,String>> callback) {
        this.conversionCallback = callback;
    }

    public void setAttributionCallback(RequestCallback<Map<String,String>> callback) {
        this.attributionCallback = callback;
    }

    /**
     * Replaces the config's listener with a wrapper. Each callback goes to the original listener
     * first. Success and failure are then also reported to conversionCallback and
     * attributionCallback.
     */
    private void attachConversionListener(AdConfig adConfig) {
        final ConversionListener originalListener = adConfig.getConversionListener();
        adConfig.setConversionListener(new ConversionListener() {
            @Override
            public void onConversionDataSuccess(final Map<String, Object> response) {
                originalListener.onConversionDataSuccess(response);

                // Values are flattened to strings, with null becoming an empty string:
                // {"af_status": "Non-organic", "x": null} becomes {"af_status": "Non-organic",
                // "x": ""}.
                Map<String,String> callbackData = new HashMap<String,String>();
                for (String key : response.keySet()) {
                    Object value = response.get(key);
                    callbackData.put(key, value != null ? value.toString() : "");
                }
                if (conversionCallback != null) {
                    // Success is reported with code 1 and failure with code 0; either callback may
                    // be unset and is then skipped.
                    conversionCallback.onSuccess(1, callbackData);
                }

                // Only while an attribution callback is set, the raw response, not the flattened
                // copy, is checked for a non-organic first launch, and that case is only logged.
                if (attributionCallback != null) {
                    attributionCallback.onSuccess(1, callbackData);
                    // 非自然安装，首次启动app
                    if (AdPlugin.NON_ORGANIC.equals(response.get(AdPlugin.AF_STATUS)) && "true".equals(response.get(AdPlugin.IS_FIRST_LAUNCH))) {
                        LogHelper.d(TAG, "Appsflyer: 非自然安装，首次启动app");
                    }
                }
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                originalListener.onConversionDataFail(errorMessage);

                if (conversionCallback != null) {
                    conversionCallback.onFailure(0, errorMessage);
                }

                if (attributionCallback != null) {
                    attributionCallback.onFailure(0, errorMessage);
                }
            }
            // Open-app attribution results and attribution failures go only to the original
            // listener.
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                originalListener.onAppOpenAttribution(attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                originalListener.onAttributionFailure(errorMessage);
            }

        });
    }

    /**
     * Forwards the event only to registered platforms whose config exists and is enabled; onPause
     * and onResume below use the same filter.
     */
    public void onCreate(Activity activity) {
        for (Class<? extends AdPlatformFactory> name : platforms.keySet()) {
            AdConfig adConfig = configs.get(name);
            AdPlatform platform = platforms.get(name);
            if (adConfig == null || !adConfig.isEnabled()) {
                continue;
            }

            platform.onCreate(activity);
        }

    }

    public void onPause(Activity currentActivity) {

        for (Class<? extends AdPlatformFactory> name : platforms.keySet()) {
            AdConfig adConfig = configs.get(name);
            AdPlatform platform = platforms.get(name);
            if (adConfig == null || !adConfig.isEnabled()) {
                continue;
            }

            platform.onPause(currentActivity);
        }
    }

    public void onResume(Activity currentActivity) {

        for (Class<? extends AdPlatformFactory> name : platforms.keySet()) {
            AdConfig adConfig = configs.get(name);
            AdPlatform platform = platforms.get(name);
            if (adConfig == null || !adConfig.isEnabled()) {
                continue;
            }

            platform.onResume(currentActivity);
        }
    }

    /**
     * Returns "" until register has set an active platform; otherwise returns that platform's id,
     * read with the application context stored by init.
     */
    public String getUniqueId() {
        String appflyerId = "";
        if (activePlatform != null) {
            appflyerId = activePlatform.getUniqueId(appContext);
        }
        return appflyerId;
    }

    public void updateUninstallToken(Context context, String token) {

        for (Class<? extends AdPlatformFactory> key : platforms.keySet()) {
            AdConfig adConfig = configs.get(key);
            AdPlatform platform = platforms.get(key);
            if (adConfig == null || !adConfig.isEnabled()) {
                continue;
            }

            // A null context skips every platform, so no token is sent.
            if (context == null) {
                continue;
            }

            platform.updateServerUninstallToken(context, token);
        }
    }

    public void trackEvent(Class<? extends AdPlatformFactory> key, String eventName, Map<String, Object> values) {
        trackEvent(key, eventName, values, null);
    }

    /**
     * Calls for an unregistered factory class or a disabled config are dropped without a log; a
     * null values map is logged as empty.
     */
    public void trackEvent(Class<? extends AdPlatformFactory> key, String eventName, Map<String, Object> values, TrackEventCallback callback) {
        AdPlatform platform = platforms.get(key);
        AdConfig adConfig = configs.get(key);
        if (platform != null && adConfig != null && adConfig.isEnabled()) {
            LogHelper.i(TAG, platform.getClass().getSimpleName() + " eventName=" + eventName +" data="+ (values==null? "" : values.toString()));
            platform.trackEvent(eventName, values, callback);
        }
    }

    /**
     * 注册默认平台
     * @param platformKey 广告平台的key
     * @param platformFactory 广告平台工厂
     */
    public void register(String platformKey, AdPlatformFactory platformFactory) {
        //创建广告平台对象
        AdPlatform platform = platformFactory.createPlatform();
        // The primary platform is always created with isAutoTrackSession set to true.
        AdConfig adConfig = platformFactory.create(platformKey, true);
        attachConversionListener(adConfig);

        // 默认
        activePlatform = platform;

        // Each register call replaces activePlatform, so getUniqueId reads the platform from the
        // most recent register call.
        platforms.put(platformFactory.getClass(),platform);
        configs.put(platformFactory.getClass(),adConfig);
        initialized = true;
    }

    public AdPlatform getActivePlatform() {
        return activePlatform;
    }

    /**
     * 非必须注册的广告平台
     *
     * @param platformKey  广告平台的key
     * @param isTracking  是否使用该广告平台跟踪
     * @param platformFactory 广告平台工厂
     */
    public void registerOptional(String platformKey, boolean isTracking, AdPlatformFactory platformFactory) {
        // Optional platforms are accepted only after register has run at least once; an empty key
        // or a null factory is also ignored.
        if (!initialized) {
            return;
        }

        if (TextUtils.isEmpty(platformKey) || platformFactory == null) {
            return;
        }

        AdPlatform platform = platformFactory.createPlatform();
        AdConfig adConfig = platformFactory.create(platformKey, isTracking);
        // Optional platforms get no conversion wrapper and never become the active platform.
        if (platform == null || adConfig == null) {
            LogHelper.w("add ADPlatftorm failed!");
            return;
        }

        configs.put(platformFactory.getClass(),adConfig);
        platforms.put(platformFactory.getClass(),platform);
    }
    /**
     * 添加apps
     * @param name
     * @param adConfig
     * @param platform
     */
    private void addAppsData(Class<? extends AdPlatformFactory> name, AdConfig adConfig, AdPlatform platform) {
        // Only the platform registered from AdjustFactory receives the active platform's unique id
        // under the APPS key.
        if (name == AdjustFactory.class) {
            platform.addPublicData(AdDataKeys.APPS, getUniqueId());
        }
    }
}
