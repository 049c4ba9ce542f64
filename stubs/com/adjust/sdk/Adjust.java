// Stand-in for the Adjust SDK (an ad attribution service): logs the events and session changes
// it would send; no device id comes back from the service, so getAdid stays null.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
    private static AdjustConfig config;
    private static final Map<String, String> sessionParameters = new LinkedHashMap<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "started " + adjustConfig.appToken);
    }

    public static void onResume() {
        Log.i("Adjust", "resume");
    }

    public static void onPause() {
        Log.i("Adjust", "pause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e("Adjust", "not started: event " + event.eventToken + " dropped");
            return;
        }
        Log.i("Adjust", "event " + event.eventToken + " " + event.callbackParameters + " " + sessionParameters);
    }

    public static String getAdid() {
        return null;
    }

    public static void setPushToken(String token, Context context) {
        Log.i("Adjust", "push token " + token);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionParameters.put(key, value);
    }
}
