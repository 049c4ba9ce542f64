/*
 * Keeps process-wide static state for the SDK: the application context, a weak reference to the
 * foreground activity, and a list of SDK lifecycle listeners. onCreate must run first, since it
 * sets the context, starts the configured initializer and registers the activity tracker; until
 * then both getters return null. Calling dispatchSDKLifecycleCallbacks with a stage number reaches
 * every registered listener.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.factory.ComponentFactory;
import com.lanrato.riversdk.init.LogInitializer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's side of the SDK: its context, the activity in front (kept from the activity
 * lifecycle), and the SDK lifecycle events 1 init, 2 login, 3 logout, 4 enter server, 5 destroy.
 */
public class RiverSDKApplicationProxy {
    private static Context context;
    /**
     * Held weakly so a finished activity can still be garbage-collected; it starts empty, so
     * getCurrentActivity returns null until an activity is created.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Copy-on-write allows listeners to be added during a dispatch; the loop iterates over the
     * list as it was when the loop began.
     */
    private static final List<SDKLifecycleCallback> sdkLifecycleCallbacks = new CopyOnWriteArrayList<>();

    public interface SDKLifecycleCallback {
        void onInit();

        void onLogin();

        void onLogout();

        void onEnterServer();

        void onDestroy();
    }

    /** Called by the app's Application.onCreate; starts the flavour's part too (APPLICATION_CLASS of the SDK's config). */
    public static void onCreate(Application application) {
        context = application;
        ((LogInitializer) ComponentFactory.createInstance(
                SdkInformation.getInstance().getDataMap().getStringData("APPLICATION_CLASS"))).onCreate(application);
        // Only activities created or resumed after this registration are tracked.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                // Set again on resume, so returning to an older activity makes it the current one
                // again.
                currentActivity = new WeakReference<>(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one, so destroying a
                // background activity keeps the foreground one.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        // Duplicates are not filtered, so a listener registered twice is called twice on each
        // dispatch.
        sdkLifecycleCallbacks.add(callback);
    }

    public static void dispatchSDKLifecycleCallbacks(int stage) {
        for (SDKLifecycleCallback callback : sdkLifecycleCallbacks) {
            // For example, stage 4 calls onEnterServer on every listener in registration order;
            // numbers outside 1 to 5 call nothing.
            switch (stage) {
                case 1: callback.onInit(); break;
                case 2: callback.onLogin(); break;
                case 3: callback.onLogout(); break;
                case 4: callback.onEnterServer(); break;
                case 5: callback.onDestroy(); break;
                default: break;
            }
        }
    }
}
