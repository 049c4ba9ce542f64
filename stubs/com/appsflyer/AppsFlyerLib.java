// Stand-in for the AppsFlyer SDK (an ad attribution service): keeps its device id on the device,
// logs what it would send, and on start reports the install as organic (no ad led to it), the
// first start on the device as the first launch, as the service does for such installs. Only code
// among the tests may set `conversionFailure`: start then reports that failure instead.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public static String conversionFailure;
    private String devKey;
    private AppsFlyerConversionListener listener;
    private final Map<String, Object> additionalData = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer-data", 0);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e("AppsFlyer", "no dev key: not started");
            return;
        }
        SharedPreferences prefs = prefs(context);
        boolean first = !prefs.contains("installTime");
        if (first) {
            prefs.edit().putLong("installTime", System.currentTimeMillis()).apply();
        }
        final Map<String, Object> data = new HashMap<>(additionalData);
        data.put("af_status", "Organic");
        data.put("is_first_launch", first);
        data.put("install_time", String.valueOf(prefs.getLong("installTime", System.currentTimeMillis())));
        Log.i("AppsFlyer", "start " + getAppsFlyerUID(context));
        if (listener != null && conversionFailure != null) {
            final String failure = conversionFailure;
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataFail(failure));
        } else if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i("AppsFlyer", "uninstall token " + token);
    }

    public void setAdditionalData(Map<String, Object> customData) {
        additionalData.putAll(customData);
    }
}
