/*
 * Entry point of the ad plugin, created lazily as a singleton. init validates the config map and
 * the request bundle, registers the AppsFlyerFactory platform as primary and the AdjustFactory
 * platform as optional, then initializes both through AdPlatformManager. The apps value, which is
 * the active platform's unique id, is cached in a static field, saved through BaseLoginDao, and
 * looked up memory-first by getApps. Activity lifecycle calls are forwarded to the manager, and
 * onApplicationCreate re-sends a resumed event to a lifecycle callback already registered on the
 * Application, found by reflection.
 */
package com.lanrato.riversdk.adplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.login.BaseLoginDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdPlugin{
    public static final String TAG = "ADPlugin";

    public static final String FIRST_RUN_FLAG = "FirstRunFlag";


    public static final String INSTALL_TIME = "install_time";
    public static final String CURRENT_TIME = "current_time";
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String NON_ORGANIC = "Non-organic";
    public static final String AF_STATUS = "af_status";

    /**
     * Static so that AppLaunchHandler receives the bundle stored by the last successful init; it
     * stays null until then.
     */
    private static Bundle requestBundle;
    /**
     * Null or empty means nothing is cached yet, and getApps then falls back to storage and then
     * to the platform.
     */
    private static String cachedApps;// apps缓存
    private static volatile AdPlugin instance;
    private DataMap sdkConfigMap;
    private BaseLoginDao loginDao = new BaseLoginDao();

    private AdPlugin() {
    }

    public static AdPlugin getInstance() {
        // Double-checked locking. The volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (AdPlugin.class) {
                if (instance == null) {
                    instance = new AdPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化sdk
     * @param context 上下文
     * @param sdkConfigMap 广告平台配置数据
     * @param requestBundle sdk请求参数
     */
    public void init(Context context, DataMap sdkConfigMap, Bundle requestBundle) {
        LogHelper.d(TAG, "initAdSdk context=" + context +" sdkConfigMap="+sdkConfigMap +" requestBundle="+requestBundle);
        // Both inputs must be non-empty; an empty map or bundle throws before any platform is
        // registered.
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }

        if (requestBundle == null || requestBundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        AdPlugin.requestBundle = requestBundle;

        this.sdkConfigMap = sdkConfigMap;
        String appflyerKey = this.sdkConfigMap.getStringData("APPFLYER_KEY");
        // Order matters here. registerOptional returns early unless register has already run, and
        // the manager's init only initializes platforms registered before it.
        AdPlatformManager.getInstance().register(appflyerKey, new AppsFlyerFactory());
        AdPlatformManager.getInstance().registerOptional(this.sdkConfigMap.getStringData("ADJUST_KEY"), true, new AdjustFactory());

        AdPlatformManager.getInstance().init(context);
    }

    /**
     * Starts sending the SDK's events to Adjust (tokens from event_types.json).
     */
    public void initialize(Context context) {
        // Must run before AdjustEventManager.trackSdkEvent or trackGameEvent, because its init
        // creates the handler those methods post to.
        AdjustEventManager.getInstance().init(context);
    }

    /**
     * apps 刷新
     * @param activity
     */
    public void refreshApps(Context activity) {
        if (activity == null) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }

        // Refreshes only the memory cache from the active platform; nothing is saved to storage.
        cachedApps = AdPlatformManager.getInstance().getUniqueId();
    }

    /**
     * apps 保存
     */
    public void saveApps(Context context) {
        cachedApps = AdPlatformManager.getInstance().getUniqueId();
        if (loginDao != null) {
            // getApps returns the value just cached if it is non-empty; otherwise it tries storage
            // and then the platform again before saving.
            loginDao.setApps(context.getApplicationContext(), getApps());
        }
    }

    /**
     * app 启动
     * @param activity
     */
    public void onAppLaunch(Context activity) {
        if (activity == null) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }

        // Precondition: the argument, or the current activity used in its place, must be a
        // non-null Activity, because it is cast here and dereferenced below.
        AdPlatformManager.getInstance().onCreate((Activity) activity);
        cachedApps = AdPlatformManager.getInstance().getUniqueId();

        // Passes the bundle that init stored.
        AppLaunchHandler.onAppLaunch(activity.getApplicationContext(), requestBundle);
    }


    public void onApplicationCreate(Application application) {
        // The replayed callback resume and the manager resume are both handed to
        // ThreadUtils.runOnMainThread, the replay first.
        replayAppsFlyerLifecycle(application);
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdPlatformManager.getInstance().onResume(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    /**
     * 获取apps缓存数据
     * @return apps缓存数据
     */
    public String getApps() {
        // Lookup order is the memory cache, then the value saved by loginDao, then the active
        // platform's unique id; each value found is cached.
        if(StringUtils.isNotEmpty(cachedApps)){
            LogHelper.i(TAG, "getApps use memory mApps=" + cachedApps);
            return cachedApps;
        }
        String savedApps;
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            // Without an application context the cache is returned as it is, which here may be
            // null or empty.
            return cachedApps;
        }

        if (loginDao != null) {
            savedApps = loginDao.getApps(context);
            if (StringUtils.isNotEmpty(savedApps)) {
                cachedApps = savedApps;
                LogHelper.i(TAG, "getApps use sp mApps=" + cachedApps);
                return cachedApps;
            }
        }

        cachedApps = AdPlatformManager.getInstance().getUniqueId();
        LogHelper.i(TAG, "getApps use api mApps=" + cachedApps);
        // The platform may return null, and null is mapped to an empty string.
        return cachedApps == null ? "" : cachedApps;
    }

    private void replayAppsFlyerLifecycle(Application application) {
        // Application activity lifecycle callbacks exist only from API 14.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        if (application == null) {
            return;
        }

        try {

            // Reads the Application's private callback list by reflection. Any failure, such as
            // the field being absent, reaches the catch below and is only printed.
            Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            field.setAccessible(true);

            Object objectList = field.get(application);
            if (objectList == null) {
                return;
            }

            @SuppressWarnings("unchecked")
            ArrayList<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = (ArrayList<Application.ActivityLifecycleCallbacks>) objectList;

            //申明CopyOnWriteArrayList结果集,线程安全
            @SuppressWarnings("unchecked")
            CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> copyOnWriteArrayList = new CopyOnWriteArrayList();

            //将list对象值覆盖给copyOnWriteArrayList
            copyOnWriteArrayList.addAll(lifecycleCallbacks);

            // Works on a snapshot copy, so changes to the live list during the loop do not disturb
            // iteration; an empty snapshot ends the method.
            if (copyOnWriteArrayList.isEmpty()) {
                return;
            }

            // A callback class with no package is logged and skipped.
            for (Application.ActivityLifecycleCallbacks lifecycleCallback : copyOnWriteArrayList) {
                Package lifecyclePkg = lifecycleCallback.getClass().getPackage();
                if (lifecyclePkg == null) {
                    LogHelper.d(TAG, "Current Package Class:" + lifecycleCallback.getClass());
                    continue;
                }
                String packageClassName = lifecyclePkg.getName();
                LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + packageClassName);
                // Only the first callback whose package name contains "appsflyer" gets the
                // replayed resume.
                if (packageClassName.contains("appsflyer")) {

                    dispatchResumeToCallback(lifecycleCallback);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchResumeToCallback(final Application.ActivityLifecycleCallbacks originalActivityLifeCallback) {
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The current activity is read when the runnable runs on the main thread, not when
                // it was posted.
                originalActivityLifeCallback.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    public void fetchFirebaseToken(final Context context) {
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseWrapper.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.d(TAG, "Firebase token=" + token);
                // The token goes to every registered platform whose config is enabled; a failed
                // lookup is ignored.
                AdPlatformManager.getInstance().updateUninstallToken(context, token);
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * onAppLaunch is the path that forwards creation to the manager; this method and onDestroy
     * forward nothing.
     */
    public void onCreate(Activity activity) {
    }

    public void onPause(Activity activity) {
        AdPlatformManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        AdPlatformManager.getInstance().onResume(activity);
    }

    public void onDestroy(Activity activity) {
    }

}
